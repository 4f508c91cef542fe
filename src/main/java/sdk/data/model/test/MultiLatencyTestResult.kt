/*
 * Groups lists of DNS, ping and traceroute results into one value.
 */
package sdk.data.model.test

import sdk.data.model.network.DnsResult
import sdk.data.model.network.PingResult
import sdk.data.model.network.TraceRouteResult

/**
 * Only the traceroute list may be null.
 */
data class MultiLatencyTestResult(
    val dnsResults: List<DnsResult>,
    val latencyResults: List<PingResult>,
    val tracerouteResults: List<TraceRouteResult>?
)
