package sdk.data.enums.wifi;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * WiFi standard versions (802.11 family).
 */
public enum WiFiStandard {

    /**
     * WiFi 4 (802.11n)
     */
    WIFI_4,

    /**
     * WiFi 5 (802.11ac)
     */
    WIFI_5,

    /**
     * WiFi 6 (802.11ax)
     */
    WIFI_6,

    /**
     * WiFi 7 (802.11be)
     */
    WIFI_7,

    /**
     * Unknown or legacy standard
     */
    UNKNOWN;

    /**
     * UNKNOWN has the highest ordinal, so any comparison of generations by ordinal must exclude it
     * first.
     */
    private static final EnumEntries<WiFiStandard> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<WiFiStandard> getEntries() {
        return $ENTRIES;
    }
}
