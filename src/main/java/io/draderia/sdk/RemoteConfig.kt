package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/**
 * The SDK's remote configuration (POST v1/config). Every field is nullable; a null enabled flag
 * does not stop the SDK, only an explicit false does.
 */
data class RemoteConfig(
    @SerializedName("enabled") val enabled: Boolean? = null,
    @SerializedName("geoipUrl") val geoipUrl: String? = null,
    @SerializedName("heartbeat") val heartbeat: HeartbeatConfig? = null,
    @SerializedName("privacy") val privacy: PrivacyConfig? = null,
    @SerializedName("speedtest") val speedtest: SpeedtestConfig? = null,
)
