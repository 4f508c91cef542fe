/*
 * Narrows a LookupResult to its Success and gives null for a Failure; any other value, including
 * null, throws NoWhenBranchMatchedException.
 */
package de.pellatec.truth;

public abstract class ResultExtensionsKt {
    public static final LookupResult.Success asSuccess(LookupResult result) {
        if (result instanceof LookupResult.Failure) {
            return null;
        }
        if (result instanceof LookupResult.Success) {
            return (LookupResult.Success) result;
        }
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
