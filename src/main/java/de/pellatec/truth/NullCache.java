/*
 * Answers every storage query with null or false and never records anything, so callers always see
 * no cached state, no timestamps and no matches.
 */
package de.pellatec.truth;

/**
 * No-op storage that keeps nothing.
 */
public final class NullCache implements ThrottleStorage {
    /**
     * Its only non-null member is a NoopLocalStore created per instance, which getStore returns on
     * every call.
     */
    private final LocalStore store = new NoopLocalStore();

    @Override
    public ThrottleSettings getCachedState() {
        return null;
    }

    @Override
    public boolean containsEntry(PlaceRecord entry) {
        return false;
    }

    @Override
    public Long getLastTimestamp(Priority priority) {
        return null;
    }

    @Override
    public boolean storeTimestamp(long value, Priority priority) {
        // False reports that nothing was stored, and a later getLastTimestamp still returns null.
        return false;
    }

    @Override
    public boolean matchesStatus(int status) {
        return false;
    }

    @Override
    public Boolean getPending() {
        return null;
    }

    @Override
    public Long getExpiry() {
        return null;
    }

    @Override
    public boolean isExpired(long now) {
        return false;
    }

    @Override
    public boolean matchesState(ThrottleSettings other) {
        return false;
    }

    @Override
    public boolean isRequired(boolean required) {
        return false;
    }

    @Override
    public LocalStore getStore() {
        return store;
    }

    @Override
    public Integer getErrorCode() {
        return null;
    }
}
