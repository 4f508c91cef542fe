/*
 * Measures TCP reachability and latency for a set of hosts by timing repeated socket connects to
 * each resolved IP on one port. pingAll resolves the names and hands the host–IP pairs to
 * pingAllResolved, which runs performMultipleTcpPings for each pair on a shared pool and collects
 * one PingResult per pair. Per-connect timeouts and one wait budget for the whole run cap the time
 * spent. Latency statistics are computed from successful attempts only.
 */
package sdk.network.data.remote.ping

import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.abs
import sdk.data.model.network.PingResult
import sdk.network.HostIp
import sdk.network.HostResolver

/**
 * PingClient
 *
 * Checks if hosts are reachable and measures network response time
 * by timing TCP connection handshakes.
 *
 * Hosts are resolved once up front and pinged concurrently; a global timeout
 * bounds the whole run, and remaining tasks are cancelled when it is exceeded.
 */
internal class PingClient {

    /**
     * Opens count fresh sockets to ip:port one after another and records each successful connect
     * time in whole milliseconds; a failed attempt only updates lastException, so a result can
     * rest on fewer samples than requested.
     */
    private fun performMultipleTcpPings(
        host: String,
        ip: String,
        port: Int,
        count: Int,
        timeoutMs: Int,
    ): PingResult {
        val latencies = mutableListOf<Long>()
        var lastException: String? = null

        try {
            // An out-of-range port makes this constructor throw, and the outer catch turns that
            // into a failed result before any connect.
            val address = InetSocketAddress(ip, port)
            repeat(count) {
                val socket = Socket()
                val startTime = System.nanoTime()
                try {
                    socket.connect(address, timeoutMs)
                    val endTime = System.nanoTime()
                    // Integer division truncates, so a 1.9 ms connect records 1.
                    val durationMs = (endTime - startTime) / 1000000
                    latencies.add(durationMs)
                } catch (e: Exception) {
                    // Only the latest failure's message is kept; a null message falls back to the
                    // generic error below.
                    lastException = e.message
                } finally {
                    try {
                        socket.close()
                    } catch (_: Exception) {
                    }
                }
            }
        } catch (e: Exception) {
            // General error during setup
            return PingResult(
                host = host,
                ipAddress = ip,
                port = port,
                success = false,
                error = e.message
            )
        }

        // Reached when every attempt failed or count is zero or less.
        if (latencies.isEmpty()) {
            return PingResult(
                host = host,
                ipAddress = ip,
                port = port,
                success = false,
                error = lastException ?: "All pings failed"
            )
        }

        // The list is non-empty here, so the zero fallbacks are never used.
        val minLatency = latencies.minOrNull() ?: 0L
        val maxLatency = latencies.maxOrNull() ?: 0L

        // Calculate Median
        val sortedLatencies = latencies.sorted()
        // Even sizes average the two middle values, e.g. [10, 20, 30, 40] gives (30 + 20) / 2 =
        // 25; odd sizes take the middle one, e.g. [10, 20, 30] gives 20.
        val medianLatency = if (sortedLatencies.size % 2 == 0) {
            val mid = sortedLatencies.size / 2
            (sortedLatencies[mid] + sortedLatencies[mid - 1]) / 2
        } else {
            sortedLatencies[sortedLatencies.size / 2]
        }

        // Calculate Jitter (Average of difference between consecutive pings)
        var jitter = 0L
        // A single sample has no neighbour, so jitter stays 0.
        if (latencies.size > 1) {
            var sumDiffs = 0L
            for (i in 1 until latencies.size) {
                // Uses arrival order, not sorted order: [10, 30, 20] sums 20 + 10 = 30, so jitter
                // is 30 / 2 = 15.
                sumDiffs += abs(latencies[i] - latencies[i - 1])
            }
            jitter = sumDiffs / (latencies.size - 1)
        }

        // average() is a Double and toLong truncates it, e.g. [10, 15] gives 12.5 and then 12.
        return PingResult(
            host = host,
            ipAddress = ip,
            port = port,
            success = true,
            medianMs = medianLatency,
            minMs = minLatency,
            maxMs = maxLatency,
            avgMs = latencies.average().toLong(),
            jitterMs = jitter,
            latencies = latencies
        )
    }

    /**
     * Pings a list of hosts using TCP connections on a specific port.
     */
    fun pingAll(
        hosts: List<String>,
        port: Int = defaultPingPort(),
        attempts: Int = 3,
        timeoutMs: Int = 2000,
        globalTimeoutMs: Long = 10000,
    ): List<PingResult> {
        // Only the resolved host–IP pairs are pinged, so results follow resolution.hostIps rather
        // than hosts.
        val resolution = HostResolver.resolveHosts(hosts)
        return pingAllResolved(resolution.hostIps, port, attempts, timeoutMs, globalTimeoutMs)
    }

    /**
     * Results keep the order of hostIps because the futures are read in that order, whatever order
     * the tasks finish in.
     */
    internal fun pingAllResolved(
        hostIps: List<HostIp>,
        port: Int = defaultPingPort(),
        attempts: Int = 3,
        timeoutMs: Int = 2000,
        globalTimeoutMs: Long = 10000,
    ): List<PingResult> {
        // Avoids a pool of zero threads, which the executor factory rejects.
        if (hostIps.isEmpty()) return emptyList()
        
        // One thread per host, at most 32
        val executor = Executors.newFixedThreadPool(hostIps.size.coerceAtMost(32))
        // Each wait below gets only what is left of globalTimeoutMs since this moment, so the
        // budget covers the whole run rather than each host.
        val startTime = System.currentTimeMillis()

        val futures = hostIps.map { hostIp ->
            executor.submit<PingResult> {
                performMultipleTcpPings(hostIp.address, hostIp.ipAddress, port, attempts, timeoutMs)
            }
        }

        val results = mutableListOf<PingResult>()
        
        try {
            futures.forEachIndexed { index, future ->
                val elapsedTime = System.currentTimeMillis() - startTime
                // Floored at 1 ms so that a spent budget still returns a future that has already
                // finished; e.g. with 10000 ms allowed and 10400 ms elapsed, the wait is 1 ms.
                val remainingTime = (globalTimeoutMs - elapsedTime).coerceAtLeast(1L)

                try {
                    results.add(future.get(remainingTime, TimeUnit.MILLISECONDS))
                } catch (e: TimeoutException) {
                    // Global timeout reached while waiting for this host
                    results.add(
                        PingResult(
                            host = hostIps[index].address,
                            ipAddress = hostIps[index].ipAddress,
                            port = port,
                            success = false,
                            error = "Timed out (Global)"
                        )
                    )
                    // Cancel the current and all subsequent futures.
                    for (i in index until futures.size) {
                        // cancel(true) interrupts a running task and drops a queued one; hosts
                        // before index keep their collected results.
                        futures[i].cancel(true)
                        if (i > index) {
                            results.add(
                                PingResult(
                                    host = hostIps[i].address,
                                    ipAddress = hostIps[i].ipAddress,
                                    port = port,
                                    success = false,
                                    error = "Global timeout exceeded"
                                )
                            )
                        }
                    }
                    // Returning inside try still runs the finally, so the pool is shut down.
                    return results
                } catch (e: Exception) {
                    // Other failures, such as an exception from the task or an interrupted wait,
                    // mark only this host, and the loop goes on.
                    results.add(
                        PingResult(
                            host = hostIps[index].address,
                            ipAddress = hostIps[index].ipAddress,
                            port = port,
                            success = false,
                            error = e.localizedMessage
                        )
                    )
                }
            }
        } finally {
            // Guarantee thread pool shutdown and cancellation of remaining tasks
            executor.shutdownNow()
        }
        
        return results
    }
}

/** The port of the TCP pings: 443, or the setting sdk.network.pingPort. */
internal fun defaultPingPort(): Int = Integer.getInteger("sdk.network.pingPort", 443)
