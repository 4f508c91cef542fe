package de.pellatec.truth;

public final class GmsErrorChecker {
    /**
     * Only a com.google.android.gms.common.api.ApiException whose b() value is 8, 17, 19, 20 or 22 counts as
     * retryable. Any other throwable, and null, returns false.
     */
    public final boolean isRetryable(Throwable throwable) {
        if (!(throwable instanceof com.google.android.gms.common.api.ApiException)) {
            return false;
        }
        return kotlin.collections.CollectionsKt.listOf(new Integer[]{
                8,
                17,
                19,
                20,
                22
        }).contains(((com.google.android.gms.common.api.ApiException) throwable).getStatusCode());
    }
}
