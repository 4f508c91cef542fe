package de.zenrevan;

/**
 * Radio technology of a cellular connection. The ordinal is TelephonyManager's NETWORK_TYPE_*
 * code (0 unknown ... 20 nr).
 */
public enum NetworkType3 {
    unknown, gprs, edge, umts, cdma, evdo_0, evdo_a, rtt1x, hsdpa, hsupa, hspa, iden, evdo_b, lte,
    ehrpd, hspap, gsm, td_scdma, iwlan, lte_ca, nr;

    /** The value for a TelephonyManager NETWORK_TYPE_* code; unknown for codes outside the table. */
    public static NetworkType3 fromCode(int code) {
        NetworkType3[] all = values();
        return code >= 0 && code < all.length ? all[code] : unknown;
    }
}
