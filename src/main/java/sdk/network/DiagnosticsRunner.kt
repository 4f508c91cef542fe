package sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.data.model.test.MultiLatencyTestResult
import sdk.network.data.remote.doh.DnsOverHttpClient
import sdk.network.data.remote.network.TracerouteEngine
import sdk.network.data.remote.ping.PingClient

/**
 * Runs the multi-latency test using ping and traceroute clients.
 */
class DiagnosticsRunner {

    /**
     * Initialised before the constructor body, so it exists before tracerouteEngine is assigned.
     */
    internal val pingClient = PingClient()
    val tracerouteEngine: TracerouteEngine

    init {
        DnsOverHttpClient()
        tracerouteEngine = TracerouteEngine()
    }

    /**
     * Runs the multi-latency test on the IO dispatcher.
     *
     * @param hosts             Target hosts
     * @param performTraceroute Whether the first host is also traced
     */
    suspend fun runTests(hosts: List<String>, performTraceroute: Boolean): MultiLatencyTestResult =
        withContext(Dispatchers.IO) { multiLatencyTestCoroutine(hosts, this@DiagnosticsRunner, performTraceroute) }
}
