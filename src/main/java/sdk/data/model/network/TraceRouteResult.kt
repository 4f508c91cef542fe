/*
 * Pairs a traceroute destination with its resolved IP and hop list, both nullable.
 */
package sdk.data.model.network

import sdk.data.model.test.TracerouteHop

data class TraceRouteResult(
    val destination: String,
    val ipAddress: String?,
    val tracerouteResults: List<TracerouteHop>?
)
