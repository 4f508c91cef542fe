package de.zenrevan

import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellSignalStrength
import android.telephony.TelephonyManager
import de.sellemex.data.impl.CellRecord
import java.util.regex.Pattern

interface CellInfoReader {
	fun collectCellInfo(subId: Int, tm: TelephonyManager, cellInfo: CellInfo)
	fun buildCellInfo(subId: Int, tm: TelephonyManager, cellInfo: CellInfo,
					  signalInfo: CellSignalStrength?, networkType: Int): CellRecord
	fun buildSignalInfo(subId: Int, tm: TelephonyManager,
						signalInfo: CellSignalStrength, networkType: Int): CellRecord

	/**
	 * Null, blank, the raw field names, or digits only count as no real operator name.
	 */
	fun isPlaceholder(text: String?): Boolean {
		return text == null || text == "" || text == " " ||
				text == "mAlphaLong" || text == "mAlphaShort" ||
				text.matches(Regex("[0-9]+"))
	}

	/**
	 * Compiles the pattern on every call. Returns an empty string when nothing matches or the
	 * device is below API 26.
	 */
	fun matchGroup(input: String, toMatch: String, group: String): String {
		val pattern = Pattern.compile(toMatch)
		val matcher = pattern.matcher(input)
		// Named groups need API 26
		val value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && matcher.find())
			matcher.group(group)
		else
			""
		return value
	}
}
