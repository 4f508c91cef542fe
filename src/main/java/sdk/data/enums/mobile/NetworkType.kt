/*
 * Labels mobile radio technologies, converts plain or override integer codes into them, and groups
 * any of them into a generation string.
 */
package sdk.data.enums.mobile

enum class NetworkType(val label: String) {
    GPRS("GPRS"),
    EDGE("EDGE"),
    UMTS("UMTS"),
    HSDPA("HSDPA"),
    HSUPA("HSUPA"),
    HSPA("HSPA"),
    CDMA("CDMA"),
    EVDO_0("CDMA - EvDo rev. 0"),
    EVDO_A("CDMA - EvDo rev. A"),
    EVDO_B("CDMA - EvDo rev. B"),
    X1xRTT("CDMA - 1xRTT"),
    LTE("LTE"),
    EHRPD("CDMA - eHRPD"),
    IDEN("iDEN"),
    HSPAP("HSPA+"),
    GSM("GSM"),
    TD_SCDMA("TD_SCDMA"),
    IWLAN("IWLAN"),
    LTE_CA("LTE_CA"),
    NR_5G_NSA("5G NSA"),
    NR_5G_SA("5G SA"),
    UNKNOWN("UNKNOWN");

    override fun toString(): String = label

    companion object {
        /**
         * Codes 1 to 20 each map to one constant; 0, negatives and values above 20 give UNKNOWN,
         * and NR_5G_NSA is never returned here.
         */
        fun fromInt(i: Int): NetworkType = when (i) {
            1 -> GPRS
            2 -> EDGE
            3 -> UMTS
            4 -> CDMA
            5 -> EVDO_0
            6 -> EVDO_A
            7 -> X1xRTT
            8 -> HSDPA
            9 -> HSUPA
            10 -> HSPA
            11 -> IDEN
            12 -> EVDO_B
            13 -> LTE
            14 -> EHRPD
            15 -> HSPAP
            16 -> GSM
            17 -> TD_SCDMA
            18 -> IWLAN
            19 -> LTE_CA
            20 -> NR_5G_SA
            else -> UNKNOWN
        }

        /**
         * Override codes 1 and 2 both give LTE_CA; the half-open range 3..<5 covers 3 and 4,
         * leaving 5 to NR_5G_SA, and anything else gives UNKNOWN.
         */
        fun fromOverrideNetworkType(i: Int): NetworkType = when {
            i == 1 -> LTE_CA
            i == 2 -> LTE_CA
            i in 3..<5 -> NR_5G_NSA   // NSA : NON STAND ALONE
            i == 5 -> NR_5G_SA  // SA : STAND ALONE (pure 5G)
            else -> UNKNOWN
        }

        fun getNetworkGeneration(networkType: NetworkType): String {
            // The when has no else branch, so a new constant must be assigned a generation before
            // this compiles.
            return when (networkType) {
                GPRS, EDGE, CDMA, X1xRTT, IDEN, GSM -> "2G"
                UMTS, EVDO_0, EVDO_A, EVDO_B, HSDPA,
                HSUPA, HSPA, HSPAP, EHRPD, TD_SCDMA -> "3G"
                LTE, IWLAN, LTE_CA -> "4G"
                NR_5G_NSA, NR_5G_SA -> "5G"
                UNKNOWN -> "UNKNOWN"
            }
        }
    }
}
