package sdk.data.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The types of measurements.
 */
public enum MeasurementType {
    /**
     * Order matters: getEntries() and ordinal() follow declaration, so reordering or inserting
     * constants changes both.
     */
    REGISTRATION,
    SPEED_TEST,
    MULTI_LATENCY_TEST, // Multi-target latency test
    VOICE_CALL, // Voice call quality test
    COVERAGE,
    COLLECTION_STATS, // Data collection service statistics
    UNKNOWN;

    private static final EnumEntries<MeasurementType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<MeasurementType> getEntries() {
        return $ENTRIES;
    }
}
