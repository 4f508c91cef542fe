package sdk.network.data.remote.model

import androidx.annotation.Keep

/**
 * WiFi-specific collection settings shipped in the remote config.
 *
 * @property includeNearbyAps When `true`, nearby access point data is included.
 * @property includeSecurity When `true`, the connection's security type is included.
 */
@Keep
data class WiFiConfig(
    val includeNearbyAps: Boolean = true,
    val includeSecurity: Boolean = true
)
