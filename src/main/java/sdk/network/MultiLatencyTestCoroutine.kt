/*
 * Runs a latency test over a list of hosts. It resolves the names, pings every resolved IP, and
 * tracerouteroutes only the first host when traces are requested, then returns all three results
 * together.
 */
package sdk.network

import sdk.data.model.test.MultiLatencyTestResult

suspend fun multiLatencyTestCoroutine(
    hosts: List<String>,
    clientProvider: DiagnosticsRunner,
    includeTraces: Boolean
): MultiLatencyTestResult {

    // 1. Resolve hosts
    val resolved = HostResolver.resolveHosts(hosts)
    // 2. Ping all IPs
    val pingResults = clientProvider.pingClient.pingAllResolved(resolved.hostIps)
    // 3. Traceroute (first host only)
    val tracerouteResult = if (includeTraces && hosts.isNotEmpty()) {
        // A failed traceroute gives an empty list. That is different from null, which means traces
        // were not requested or the host list was empty.
        try {
            listOf(clientProvider.tracerouteEngine.executeTraceroute(hosts[0]))
        } catch (e: Exception) {
            e.message
            emptyList()
        }
    } else null


    return MultiLatencyTestResult(
        dnsResults = resolved.dnsResults,
        latencyResults = pingResults,
        tracerouteResults = tracerouteResult
    )
}
