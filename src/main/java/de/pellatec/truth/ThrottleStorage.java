package de.pellatec.truth;

/**
 * What the SDK keeps between samples to throttle its work: the settings in force, the last time
 * of each kind of work (Priority), the last report (place and connection status, whether one is
 * still pending) and the store of places. NullCache keeps nothing; SharedThrottleStorage keeps it
 * in SharedPreferences and GtDatabase.
 */
public interface ThrottleStorage {
    ThrottleSettings getCachedState();

    /** Whether the last accepted report was for this place. */
    boolean containsEntry(PlaceRecord entry);

    Long getLastTimestamp(Priority priority);

    /** True when the time was written. */
    boolean storeTimestamp(long value, Priority priority);

    /** Whether the last accepted report had this connection status code. */
    boolean matchesStatus(int status);

    /** Whether a report was built and not accepted yet; null before the first one. */
    Boolean getPending();

    /** When the report interval of the last accepted report ends; null before the first one. */
    Long getExpiry();

    boolean isExpired(long now);

    boolean matchesState(ThrottleSettings other);

    /** Whether a report is due, given whether the place or status changed since the last one. */
    boolean isRequired(boolean required);

    LocalStore getStore();

    /** The code of the last failed report, when one is known. */
    Integer getErrorCode();
}
