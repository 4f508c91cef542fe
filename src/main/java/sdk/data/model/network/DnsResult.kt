/*
 * Immutable record of one DNS lookup: host, success, resolved IPs, total time, and phase timings
 * that default to -1.
 */
package sdk.data.model.network

data class DnsResult(
    val success: Boolean,
    val host: String,
    val totalLatencyMs: Long,
    val tcpConnectLatencyMs: Long = -1,
    val tlsHandshakeLatencyMs: Long = -1,
    val serverQueryLatencyMs: Long = -1,
    val responseParseLatencyMs: Long = -1,
    val ips: List<String>,
    val httpResponseCode: Int = -1
)
