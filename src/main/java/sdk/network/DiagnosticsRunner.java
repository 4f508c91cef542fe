package sdk.network;

import java.util.List;

import kotlinx.coroutines.BuildersKt;

import sdk.network.data.remote.doh.DnsOverHttpClient;
import sdk.network.data.remote.network.TracerouteEngine;
import sdk.network.data.remote.ping.PingClient;

/**
 * Runs the multi-latency test using ping and traceroute clients.
 */
public final class DiagnosticsRunner {

    /**
     * Initialised before the constructor body, so it exists before tracerouteEngine is assigned.
     */
    public final PingClient pingClient = new PingClient();
    public final TracerouteEngine tracerouteEngine;

    public DiagnosticsRunner() {
        new DnsOverHttpClient();
        tracerouteEngine = new TracerouteEngine();
    }

    /**
     * Static accessor over the field; a null runner throws NullPointerException.
     */
    public static final PingClient pingClientOf(DiagnosticsRunner runner) {
        return runner.pingClient;
    }

    /**
     * Same as pingClientOf, for the traceroute engine; a null runner throws.
     */
    public static final TracerouteEngine tracerouteEngineOf(DiagnosticsRunner runner) {
        return runner.tracerouteEngine;
    }

    /**
     * Runs the multi-latency test.
     *
     * @param hosts            Target hosts
     * @param estimateBaseline Flag passed on to the test coroutine
     * @return Result of the test coroutine
     */
    public final Object runTests(List hosts, boolean estimateBaseline, MultiLatencyTestContinuation $completion) {
        // Call suspend function
        return BuildersKt.withContext(kotlinx.coroutines.c0.b(), new MultiLatencyTestCoroutine(hosts, this, estimateBaseline, null), $completion);
    }
}
