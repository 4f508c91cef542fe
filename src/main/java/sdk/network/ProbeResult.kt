package sdk.network

/** One traceroute probe: the hop that answered (null when none did) and the round trip. */
data class ProbeResult(
    val ipAddress: String?,
    val responseTimeMs: Double
)
