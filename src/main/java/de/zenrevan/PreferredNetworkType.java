/*
 * Names the numeric preferred-network-type codes, each constant holding its code in value: 0 to 33
 * in declaration order, then PREF_NET_TYPE_TD_UNKNOWN with -1. fromValue maps a code back to its
 * constant by scanning all and falls back to the unknown constant. allValues hands out a new array
 * of every constant.
 */
package de.zenrevan;

public enum PreferredNetworkType {
    PREF_NET_TYPE_GSM_WCDMA               (0),
    PREF_NET_TYPE_GSM_ONLY                (1),
    PREF_NET_TYPE_WCDMA                   (2),
    PREF_NET_TYPE_GSM_WCDMA_AUTO          (3),
    PREF_NET_TYPE_CDMA_EVDO_AUTO          (4),
    // CDMA w/o EvDo
    PREF_NET_TYPE_CDMA_ONLY               (5),
    // Only EvDo
    PREF_NET_TYPE_EVDO_ONLY               (6),
    PREF_NET_TYPE_GSM_WCDMA_CDMA_EVDO_AUTO(7),
    PREF_NET_TYPE_LTE_CDMA_EVDO           (8),
    PREF_NET_TYPE_LTE_GSM_WCDMA           (9),
    PREF_NET_TYPE_LTE_CMDA_EVDO_GSM_WCDMA (10),
    PREF_NET_TYPE_LTE_ONLY                (11),
    PREF_NET_TYPE_LTE_WCDMA               (12),
    PREF_NET_TYPE_TD_SCDMA_ONLY           (13),
    PREF_NET_TYPE_TD_SCDMA_WCDMA          (14),
    PREF_NET_TYPE_TD_SCDMA_LTE            (15),
    PREF_NET_TYPE_TD_SCDMA_GSM            (16),
    PREF_NET_TYPE_TD_SCDMA_GSM_LTE        (17),
    PREF_NET_TYPE_TD_SCDMA_GSM_WCDMA      (18),
    PREF_NET_TYPE_TD_SCDMA_WCDMA_LTE      (19),
    PREF_NET_TYPE_TD_SCDMA_GSM_WCDMA_LTE  (20),
    PREF_NET_TYPE_TD_SCDMA_GSM_WCDMA_CDMA_EVDO_AUTO(21),
    PREF_NET_TYPE_TD_SCDMA_LTE_CDMA_EVDO_GSM_WCDMA(22),
    PREF_NET_TYPE_NR_ONLY                 (23),
    PREF_NET_TYPE_NR_LTE                  (24),
    PREF_NET_TYPE_NR_LTE_CDMA_EvDo        (25),
    PREF_NET_TYPE_NR_LTE_GSM_WCDMA        (26),
    PREF_NET_TYPE_NR_LTE_CDMA_EvDo_GSM_WCDMA(27),
    PREF_NET_TYPE_NR_LTE_WCDMA            (28),
    PREF_NET_TYPE_TD_SCDMA_NR_LTE           (29),
    PREF_NET_TYPE_TD_SCDMA_NR_LTE_GSM       (30),
    PREF_NET_TYPE_TD_SCDMA_NR_LTE_WCDMA     (31),
    PREF_NET_TYPE_TD_SCDMA_NR_LTE_GSM_WCDMA (32),
    PREF_NET_TYPE_TD_SCDMA_NR_LTE_CDMA_EvDO_GSM_WCDMA (33),
    PREF_NET_TYPE_TD_UNKNOWN(-1);

    /**
     * The numeric code this constant stands for. The codes are distinct, so fromValue finds at
     * most one match.
     */
    public final int    value;

    PreferredNetworkType(final int _val) {
        this.value = _val;
    }

    /**
     * Holds values() in declaration order. As a static field it is initialized after every
     * constant exists, so the array is complete.
     */
    public  static final ImmutableArray    all = ImmutableArray.of(PreferredNetworkType.values());

    public static PreferredNetworkType fromValue(final int _netType) {
        // Codes outside 0 to 33 skip the scan and return the unknown constant, so fromValue(-1)
        // and fromValue(40) both give PREF_NET_TYPE_TD_UNKNOWN, while fromValue(24) scans to
        // PREF_NET_TYPE_NR_LTE. A constant given a code of 34 or more would not be found unless
        // this bound is raised.
        if (_netType < 34 && _netType >= 0) {
            for (PreferredNetworkType item : (Iterable<PreferredNetworkType>) all) if (item.value == _netType)  return item;
        }
        return PREF_NET_TYPE_TD_UNKNOWN;
    }

    /**
     * Builds a new array on each call, listing every constant in declaration order with the
     * unknown one last, so a caller may change it without affecting others.
     */
    public static PreferredNetworkType[] allValues() {
        return new PreferredNetworkType[] {
            PREF_NET_TYPE_GSM_WCDMA,                    
            PREF_NET_TYPE_GSM_ONLY,
            PREF_NET_TYPE_WCDMA,
            PREF_NET_TYPE_GSM_WCDMA_AUTO,
            PREF_NET_TYPE_CDMA_EVDO_AUTO,
            PREF_NET_TYPE_CDMA_ONLY,       // CDMA w/o EvDo
            PREF_NET_TYPE_EVDO_ONLY,       // Only EvDo
            PREF_NET_TYPE_GSM_WCDMA_CDMA_EVDO_AUTO,
            PREF_NET_TYPE_LTE_CDMA_EVDO,
            PREF_NET_TYPE_LTE_GSM_WCDMA,
            PREF_NET_TYPE_LTE_CMDA_EVDO_GSM_WCDMA,
            PREF_NET_TYPE_LTE_ONLY,
            PREF_NET_TYPE_LTE_WCDMA,
            PREF_NET_TYPE_TD_SCDMA_ONLY,
            PREF_NET_TYPE_TD_SCDMA_WCDMA,
            PREF_NET_TYPE_TD_SCDMA_LTE,
            PREF_NET_TYPE_TD_SCDMA_GSM,
            PREF_NET_TYPE_TD_SCDMA_GSM_LTE,
            PREF_NET_TYPE_TD_SCDMA_GSM_WCDMA,
            PREF_NET_TYPE_TD_SCDMA_WCDMA_LTE,
            PREF_NET_TYPE_TD_SCDMA_GSM_WCDMA_LTE,
            PREF_NET_TYPE_TD_SCDMA_GSM_WCDMA_CDMA_EVDO_AUTO,
            PREF_NET_TYPE_TD_SCDMA_LTE_CDMA_EVDO_GSM_WCDMA,
            PREF_NET_TYPE_NR_ONLY,
            PREF_NET_TYPE_NR_LTE,
            PREF_NET_TYPE_NR_LTE_CDMA_EvDo,
            PREF_NET_TYPE_NR_LTE_GSM_WCDMA,
            PREF_NET_TYPE_NR_LTE_CDMA_EvDo_GSM_WCDMA,
            PREF_NET_TYPE_NR_LTE_WCDMA,
            PREF_NET_TYPE_TD_SCDMA_NR_LTE,
            PREF_NET_TYPE_TD_SCDMA_NR_LTE_GSM,
            PREF_NET_TYPE_TD_SCDMA_NR_LTE_WCDMA,
            PREF_NET_TYPE_TD_SCDMA_NR_LTE_GSM_WCDMA,
            PREF_NET_TYPE_TD_SCDMA_NR_LTE_CDMA_EvDO_GSM_WCDMA,
            PREF_NET_TYPE_TD_UNKNOWN,
        };
    }
}
// end enum PreferredNetworkType
