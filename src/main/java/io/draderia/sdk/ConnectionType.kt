package io.draderia.sdk

import android.os.BatteryManager
import com.google.gson.annotations.SerializedName

/** What the battery is plugged into (BatteryManager.EXTRA_PLUGGED). */
enum class ConnectionType(val code: Int) {
    @SerializedName("ac") AC(BatteryManager.BATTERY_PLUGGED_AC),
    @SerializedName("usb") USB(BatteryManager.BATTERY_PLUGGED_USB),
    @SerializedName("wireless") WIRELESS(BatteryManager.BATTERY_PLUGGED_WIRELESS),
    @SerializedName("dock") DOCK(BatteryManager.BATTERY_PLUGGED_DOCK);

    companion object {
        /** Null when unplugged (0) or unknown. */
        fun fromCode(code: Int): ConnectionType? = entries.firstOrNull { it.code == code }
    }
}
