package com.ixdatra.ping.models

import com.google.gson.annotations.SerializedName

/**
 * Stores configuration for Ixdatra ping
 * 
 * @property enabled Whether Ixdatra should attempt to ping the service
 * @property interval The interval, in minutes, at which pinging should be attempted.
 * @property requireLocation Whether a location is required in order to ping.
 */
data class PingConfig(
    @SerializedName("enabled") val enabled: Boolean? = null,
    @SerializedName("interval") val interval: Long? = null,
    @SerializedName("requireLocation") val requireLocation: Boolean? = null
)
