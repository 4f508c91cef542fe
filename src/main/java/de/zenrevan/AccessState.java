package de.zenrevan;

/**
 * Defines if certain permissions have been granted, not granted or not required or not queried or not known.
 */
public enum AccessState {

    ALLOWED,
    DENIED,
    SKIPPED,
    UNKNOWN;

    /**
     * Any sdkVersion below 29 gives SKIPPED, whatever value says.
     */
    public static AccessState fromSdk(int sdkVersion, boolean value) {
        return sdkVersion < 29 ? SKIPPED : value ? ALLOWED : DENIED;
    }


    public static AccessState[] all() {
        return new AccessState[]{ALLOWED, DENIED, SKIPPED, UNKNOWN};
    }

}
