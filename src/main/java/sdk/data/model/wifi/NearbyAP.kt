/*
 * Holds one scanned nearby access point and renders it as a labelled multi-line block, which
 * WiFiSnapshot's toString embeds when it prints its nearbyAps list.
 */
package sdk.data.model.wifi

import sdk.data.enums.wifi.WiFiStandard

/**
 * 주변 AP
 */
data class NearbyAP(
    val bssid: String,
    val ssid: String,
    val signalDbm: Int,
    val standard: WiFiStandard,
    val frequency: Int,
    val channelWidth: Int?,
    val security: String?,
    val manufacturer: String?
) {
    override fun toString(): String {
        return buildString {
            appendLine("NearbyAP {")
            appendLine("  ssid           : $ssid")
            appendLine("  bssid          : $bssid")
            appendLine("  standard       : $standard")
            appendLine("  signal         : ${"$signalDbm dBm"}")
            appendLine("  frequency      : ${"$frequency MHz"}")
            // A null width prints as Unknown; a width of 80 prints as "80 MHz".
            appendLine("  channel width  : ${channelWidth?.let { "$it MHz" } ?: "Unknown"}")
            appendLine("  security   : $security")
            appendLine("}")
        }
    }
}
