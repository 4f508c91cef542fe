/*
 * Classifies the current network link into one of five kinds, with OTHER for links outside Wi-Fi
 * and mobile; getEntries lists them in order.
 */
package sdk.data.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Type of network connectivity.
 */
public enum ConnectivityType {
    WIFI,
    MOBILE,
    NONE,
    OTHER, // e.g. Ethernet
    UNKNOWN;

    private static final EnumEntries<ConnectivityType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ConnectivityType> getEntries() {
        return $ENTRIES;
    }
}
