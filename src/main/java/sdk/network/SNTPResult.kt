package sdk.network

/**
 * Represents a single SNTP sample for clock offset/delay measurements.
 */
data class SNTPResult(
    val offsetMillis: Long,
    val delayMillis: Long,
    val ntpTimeMillis: Long,
    val server: String,
)
