/*
 * Holds the optional heartbeat intervals, in minutes, that HeartbeatScheduler resolves per
 * transport.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

data class HeartbeatConfig(
    @SerializedName("interval") val interval: Long? = null,
    @SerializedName("intervalMobile") val intervalMobile: Long? = null
)
