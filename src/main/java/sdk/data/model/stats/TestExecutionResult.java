/*
 * Names the outcomes of a test execution: success, skips from scheduling, connectivity, location
 * or configuration checks, failures, and UNKNOWN; getEntries lists them in declaration order.
 */
package sdk.data.model.stats;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Structured test execution outcomes.
 */
public enum TestExecutionResult {
    SUCCESS,
    SKIPPED_INTERVAL,
    SKIPPED_NOT_ENABLED,
    SKIPPED_QUOTA,
    SKIPPED_SCREEN_OFF,
    SKIPPED_NO_WIFI_OR_MOBILE,
    SKIPPED_LOCATION_CONSTRAINTS,

    SKIPPED_NO_LOCATION,
    SKIPPED_MOCK_LOCATION,
    SKIPPED_LOCATION_MAX_AGE,
    SKIPPED_LOCATION_MAX_ACCURACY,
    /**
     * VPN_ACTIVE has no SKIPPED_ prefix, so code matching on that prefix will not catch it.
     */
    VPN_ACTIVE,

    SKIPPED_NO_CONFIG,
    FAILED_CONNECTIVITY,
    FAILED_EXECUTION,
    FAILED_CONNECTIVITY_TYPE_CHANGED,

    UNKNOWN;

    private static final EnumEntries<TestExecutionResult> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TestExecutionResult> getEntries() {
        return $ENTRIES;
    }
}
