/*
 * Holds a connection type with optional mobile or WiFi details; VPN defaults to off.
 */
package sdk.data.model

data class ConnectivityInfo(
    val type: ConnectivityType,
    val mobileInfo: MobileConnectionInfo? = null,
    val wifiInfo: WiFiConnectionInfo? = null,
    val isVpnActive: Boolean = false
)
