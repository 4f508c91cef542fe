/*
 * Holds one speed test's summary figures, optional download and upload measurement series, and a
 * server id.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/**
 * The series and serverId are private, so only serialization and the generated data-class members
 * see them.
 */
data class SpeedtestResult(
    @SerializedName("downloadBps") val downloadBps: Long,
    @SerializedName("downloadSeries") private val downloadSeries: List<MeasurementPoint>?,
    @SerializedName("jitter") val jitter: Long,
    @SerializedName("latency") val latency: Long,
    @SerializedName("serverId") private val serverId: String,
    @SerializedName("uploadBps") val uploadBps: Long,
    @SerializedName("uploadSeries") private val uploadSeries: List<MeasurementPoint>?
)
