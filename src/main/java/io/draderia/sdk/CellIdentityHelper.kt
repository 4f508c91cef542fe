/*
 * Reads MCC and MNC as strings from LTE, WCDMA or GSM cell identities, using the string getters on
 * Android P and later and the deprecated int getters before that, and maps "unavailable" marker
 * values to null.
 */
package io.draderia.sdk

import android.os.Build
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityWcdma

/**
 * Helper for reading MCC/MNC from CellIdentityLte/Gsm/Wcdma across API levels
 * and for filtering out unavailable values.
 */
object CellIdentityHelper {

	/**
	 * Takes Any so that any cell identity can be passed in. Types other than the three handled
	 * give null on both API paths.
	 */
	fun getMccString(id: Any): String? {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			when (id) {
				is CellIdentityLte -> id.mccString
				is CellIdentityWcdma -> id.mccString
				is CellIdentityGsm -> id.mccString
				else -> null
			}
		} else {
			@Suppress("DEPRECATION")
			val mcc = when (id) {
				is CellIdentityLte -> id.mcc
				is CellIdentityWcdma -> id.mcc
				is CellIdentityGsm -> id.mcc
				else -> Int.MAX_VALUE
			}
			// Int.MAX_VALUE, which is also the fallback for unhandled types, and 0 become null.
			// Any other value is formatted, so 310 gives "310".
			mcc.takeIf { it != Int.MAX_VALUE && it != 0 }?.toString()
		}
	}

	fun getMncString(id: Any): String? {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			when (id) {
				is CellIdentityLte -> id.mncString
				is CellIdentityWcdma -> id.mncString
				is CellIdentityGsm -> id.mncString
				else -> null
			}
		} else {
			@Suppress("DEPRECATION")
			val mnc = when (id) {
				is CellIdentityLte -> id.mnc
				is CellIdentityWcdma -> id.mnc
				is CellIdentityGsm -> id.mnc
				else -> Int.MAX_VALUE
			}
			mnc.takeIf { it != Int.MAX_VALUE && it != 0 }?.toString()
		}
	}

	/** Returns null for the "unavailable" markers -1 and Int.MAX_VALUE. */
	fun validOrNull(value: Int): Int? {
		// 42 gives 42, and -1 or Int.MAX_VALUE gives null. Unlike the MCC/MNC int path, 0 passes
		// through.
		return if (value != -1 && value != Int.MAX_VALUE) value else null
	}

	/** Returns null for the "unavailable" markers Long.MAX_VALUE and -1. */
	fun validOrNull(value: Long): Long? {
		return if (value != Long.MAX_VALUE && value != -1L) value else null
	}

}
