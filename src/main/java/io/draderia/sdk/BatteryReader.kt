/*
 * Reads the last battery-changed broadcast once, without keeping a receiver, and turns its extras
 * into a BatteryInfo; returns null when the system holds no such broadcast.
 */
package io.draderia.sdk

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

internal object BatteryReader {

    private fun createBatteryFilter(): IntentFilter {
        return IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    }

    fun read(context: Context): BatteryInfo? {
        val batteryFilter = createBatteryFilter()
        // A null receiver only fetches the sticky intent, so nothing is registered and nothing
        // needs unregistering.
        val intent = context.registerReceiver(null, batteryFilter) ?: return null

        val statusCode = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        // Integer percentage: level 45 of scale 50 gives 90; a missing level or a zero or missing
        // scale gives 0.
        val batteryLevel = if (level >= 0 && scale > 0) (level * 100) / scale else 0
        val pluggedType = ConnectionType.fromCode(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1))
        // Int.MIN_VALUE marks an absent extra and becomes null below.
        val temperatureValue = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
        val temperature = temperatureValue.takeIf { it != Int.MIN_VALUE }

        return BatteryInfo(
            status = BatteryStatus.fromCode(statusCode),
            level = batteryLevel,
            pluggedType = pluggedType,
            temperature = temperature
        )
    }
}
