/*
 * The delay, clock offset, boot-clock sync time and responding host from one SNTP exchange.
 */
package io.draderia.sdk

data class SntpResult(
    val delayMillis: Long,
    val elapsedRealtimeAtSync: Long,
    val offsetMillis: Long,
    val server: String,
)
