package io.draderia.sdk

/**
 * Pairs an overall bps value with the MeasurementPoint series recorded alongside it.
 */
data class ThroughputResult(
    val bps: Long,
    val series: List<MeasurementPoint>
)
