/*
 * Holds summary figures, a success flag and download and upload MeasurementPoint series.
 */
package sdk.data.model.test

import sdk.data.model.network.DnsResult

/**
 * dnsMetrics defaults to null, so callers can omit it.
 */
data class SpeedTestResult(
    val latencyMs: Long,
    val jitterMs: Long,
    val downloadBps: Long,
    val uploadBps: Long,
    val isSuccess: Boolean,
    val downloadSeries: List<MeasurementPoint>,
    val uploadSeries: List<MeasurementPoint>,
    val dnsMetrics: DnsResult? = null
)
