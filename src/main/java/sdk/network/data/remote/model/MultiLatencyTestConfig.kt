package sdk.network.data.remote.model

import androidx.annotation.Keep

/**
 * Represents the configuration settings for multi-latency tests.
 *
 * @property executionIntervalMinutes The interval in minutes at which the multi-latency test is executed. Default is 60 minutes.
 * @property targetHosts A list of target hosts for the multi-latency test. Default is an empty list.
 * @property performTraceroute Whether to perform a traceroute. Default is false.
 */
@Keep
data class MultiLatencyTestConfig(
    val executionIntervalMinutes: Int = 60,
    val targetHosts: List<String> = emptyList(),
    val performTraceroute: Boolean = false
)
