/*
 * Maps the platform's battery status codes to enum entries that Gson writes and reads under the
 * lowercase names.
 */
package io.draderia.sdk

import android.os.BatteryManager
import com.google.gson.annotations.SerializedName

enum class BatteryStatus(val code: Int) {
    @SerializedName("charging")              CHARGING(BatteryManager.BATTERY_STATUS_CHARGING),
    @SerializedName("discharging")           DISCHARGING(BatteryManager.BATTERY_STATUS_DISCHARGING),
    @SerializedName("full")                  FULL(BatteryManager.BATTERY_STATUS_FULL),
    @SerializedName("notCharging")           NOT_CHARGING(BatteryManager.BATTERY_STATUS_NOT_CHARGING),
    @SerializedName("unknown")               UNKNOWN(BatteryManager.BATTERY_STATUS_UNKNOWN);

    companion object {
        /**
         * Scans the five entries; any other code, such as the -1 default used by BatteryReader,
         * falls back to UNKNOWN.
         */
        fun fromCode(code: Int): BatteryStatus = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
