package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/**
 * Cellular network type with its telephony network type code.
 */
enum class NetworkType2(val code: Int) {
	@SerializedName("1xRTT")
	RTT_1X(7),

	@SerializedName("CDMA")
	CDMA(4),

	@SerializedName("EDGE")
	EDGE(2),

	@SerializedName("eHRPD")
	EHRPD(14),

	@SerializedName("EVDO_0")
	EVDO_0(5),

	@SerializedName("EVDO_A")
	EVDO_A(6),

	@SerializedName("EVDO_B")
	EVDO_B(12),

	@SerializedName("GPRS")
	GPRS(1),

	@SerializedName("HSDPA")
	HSDPA(8),

	@SerializedName("HSPA")
	HSPA(10),

	@SerializedName("HSPA+")
	HSPAP(15),

	@SerializedName("HSUPA")
	HSUPA(9),

	@SerializedName("IWLAN")
	IWLAN(18),

	@SerializedName("LTE")
	LTE(13),

	/**
	 * Negative codes are not telephony codes. fromCodeAndState reaches LTE_CA and NR_NSA by
	 * refining LTE with the override state.
	 */
	@SerializedName("LTE_CA")
	LTE_CA(-1),

	@SerializedName("NR")
	NR(20),

	/**
	 * 5G Non-Standalone
	 */
	@SerializedName("NR_NSA")
	NR_NSA(-2),

	@SerializedName("TD_SCDMA")
	TD_SCDMA(17),

	@SerializedName("UMTS")
	UMTS(3),
	;

	companion object {
		/**
		 * Returns null for a code with no matching entry.
		 */
		fun fromCode(code: Int) = entries.find { it.code == code }

		/**
		 * The default state is read from TelephonyDisplayTracker on every call.
		 */
		fun fromCodeAndState(
			code: Int,
			advancedState: Int = TelephonyDisplayTracker.getOverrideNetworkType(),
		): NetworkType2? = fromCode(code)?.let { type ->
			when (type) {
				// Only LTE is refined, with TelephonyDisplayInfo's override types. For example, code 13
				// with state 3 (NR_NSA), 4 (NR_NSA_MMWAVE) or 5 (NR_ADVANCED) gives NR_NSA, with 1
				// gives LTE_CA, and with 0 or 2 (LTE_ADVANCED_PRO) it stays LTE. Other types ignore
				// the state.
				LTE ->
					when (advancedState) {
						1 -> LTE_CA
						3, 4, 5 -> NR_NSA
						else -> type
					}

				else -> type
			}
		}
	}
}
