package de.zenrevan;

public enum WifiStandard {
    WIFI_STANDARD_UNKNOWN(0),
    WIFI_STANDARD_LEGACY(1),
    WIFI_STANDARD_11N(4),
    WIFI_STANDARD_11AC(5),
    WIFI_STANDARD_11AX(6),
    WIFI_STANDARD_11AD(7),
    WIFI_STANDARD_11BE(8);

    public static final ImmutableArray VALUES = ImmutableArray.of(values());

    public final int code;

    WifiStandard(int code) {
        this.code = code;
    }

    /**
     * A linear scan. Codes that are not listed, such as 2 and 3, give WIFI_STANDARD_UNKNOWN.
     */
    public static WifiStandard fromCode(final int code) {
        for (Object o : VALUES) {
            WifiStandard standard = (WifiStandard) o;
            if (standard.code == code)
                return standard;
        }
        return WIFI_STANDARD_UNKNOWN;
    }
    public static WifiStandard[] allValues() {
        return new WifiStandard[] { WIFI_STANDARD_UNKNOWN, WIFI_STANDARD_LEGACY,
                WIFI_STANDARD_11N, WIFI_STANDARD_11AC, WIFI_STANDARD_11AX, WIFI_STANDARD_11AD,
                WIFI_STANDARD_11BE};
    }
}
