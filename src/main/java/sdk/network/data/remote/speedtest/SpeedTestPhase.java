/*
 * Lists six speed-test phases, IDLE, LATENCY, DOWNLOAD, UPLOAD, COMPLETED and ERROR, in that
 * declaration order.
 */
package sdk.network.data.remote.speedtest;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Фазы теста скорости
 */
public enum SpeedTestPhase {
    IDLE,
    LATENCY,
    DOWNLOAD,
    UPLOAD,
    COMPLETED,
    ERROR;

    /**
     * Built once from values(), so getEntries hands back this same list on every call.
     */
    private static final EnumEntries<SpeedTestPhase> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SpeedTestPhase> getEntries() {
        return $ENTRIES;
    }
}
