/*
 * Lists app standby buckets as an enum ending with UNKNOWN; getEntries returns a list of all eight
 * constants in declaration order, built once from values().
 */
package sdk.data.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * App standby bucket values.
 * Maps to android.app.usage.UsageStatsManager.getAppStandbyBucket()
 */
public enum StandbyBucket {
    ACTIVE,
    EXEMPTED,
    WORKING_SET,
    FREQUENT,
    RARE,
    RESTRICTED,
    NEVER,
    UNKNOWN;

    private static final EnumEntries<StandbyBucket> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<StandbyBucket> getEntries() {
        return $ENTRIES;
    }
}
