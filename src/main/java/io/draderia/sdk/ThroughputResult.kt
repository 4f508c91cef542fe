package io.draderia.sdk

/**
 * Pairs an overall bps value with the Render series recorded alongside it.
 */
data class ThroughputResult(
    val bps: Long,
    val series: List<Render>
)
