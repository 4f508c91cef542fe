package de.zenrevan;

public enum NetworkRestriction {
    CONNECTED,
    RESTRICTED,
    NOT_RESTRICTED,
    NONE,
    UNKNOWN;

    /**
     * Only 1, 2 and 3 are mapped; every other value, including 0, gives NONE. UNKNOWN is never
     * returned here.
     */
    public static NetworkRestriction fromStatus(int value) {
        switch (value) {
            case 1:
                return RESTRICTED;
            case 2:
                return NOT_RESTRICTED;
            case 3:
                return CONNECTED;
            default:
                return NONE;
        }
    }

    /**
     * The match is exact and case-sensitive. Null, "NONE", "UNKNOWN" and any other text all give
     * NONE.
     */
    public static NetworkRestriction fromName(String value) {
        if (value == null) {
            return NONE;
        }
        switch (value) {
            case "CONNECTED":
                return NetworkRestriction.CONNECTED;
            case "RESTRICTED":
                return NetworkRestriction.RESTRICTED;
            case "NOT_RESTRICTED":
                return NetworkRestriction.NOT_RESTRICTED;
            default:
                return NetworkRestriction.NONE;
        }
    }
    public static NetworkRestriction[] allValues() {
        return new NetworkRestriction[] { CONNECTED, RESTRICTED, NOT_RESTRICTED, NONE, UNKNOWN };
    }

}
