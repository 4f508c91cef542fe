/*
 * Gson model of speed test settings. Every field is nullable with a null default, so a key missing
 * from the JSON stays null. Code that reads it must handle that, as validate does for enabled and
 * servers. Per-month execution limits are kept separately for mobile and Wi-Fi.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

data class SpeedtestConfig(
    @SerializedName("bufferSize") val bufferSize: Int? = null,
    @SerializedName("duration") val duration: Long? = null,
    @SerializedName("enabled") val enabled: Boolean? = null,
    @SerializedName("maxExecutionsPerMonthMobile") val maxExecutionsPerMonthMobile: Int? = null,
    @SerializedName("maxExecutionsPerMonthWiFi") val maxExecutionsPerMonthWiFi: Int? = null,
    @SerializedName("servers") val servers: List<SpeedtestServer>? = null,
    @SerializedName("threads") val threads: SpeedtestThreadsConfig? = null,
    @SerializedName("uploadChunkSize") val uploadChunkSize: Int? = null,
    @SerializedName("warmUp") val warmUp: Long? = null,
)
