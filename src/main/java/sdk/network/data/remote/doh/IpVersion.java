/*
 * Enumerates the two IP protocol versions, V4 and V6, in that declaration order.
 */
package sdk.network.data.remote.doh;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Версия протокола IP.
 */
public enum IpVersion {
    V4,
    V6;

    /**
     * Built once from values(), so getEntries returns this same list on every call.
     */
    private static final EnumEntries<IpVersion> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<IpVersion> getEntries() {
        return $ENTRIES;
    }
}
