/*
 * Holds WiFi network identity, signal strength, frequency and link speed; both identifiers may be
 * null.
 */
package sdk.data.model

data class WiFiConnectionInfo(
    val ssid: String?,
    val bssid: String?,
    val rssi: Int,
    val frequency: Int,
    val linkSpeed: Int
)
