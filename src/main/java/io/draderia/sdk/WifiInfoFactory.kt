package io.draderia.sdk

import android.content.Context
import android.net.wifi.WifiManager

internal object WifiInfoFactory {
    /** The current Wi-Fi link, or null when the default network is not Wi-Fi or it cannot be read. */
    fun collect(context: Context): WifiInfo2? {
        if (ConnectionTracker.getCurrentType() != NetworkTransport.WIFI) return null
        return runCatching {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                ?: return null
            @Suppress("DEPRECATION")
            val info = wm.connectionInfo ?: return null
            WifiInfo2(
                frequency = info.frequency.takeIf { it > 0 },
                linkSpeed = info.linkSpeed.takeIf { it > 0 },
                rssi = info.rssi,
            )
        }.onFailure { DraderiaLog.w("WifiInfoFactory: failed to read Wi-Fi info", it) }.getOrNull()
    }
}
