/*
 * Declares an IllegalStateException subtype with no members of its own.
 */
package de.pellatec.truth;

public final class ProviderStateException extends IllegalStateException {
}
