/*
 * Approximates a traceroute by running the system ping command once per TTL and reading the
 * replying address from its output. executeTraceroute walks TTLs from startTTL up to 30 and calls
 * performSinglePing at most twice per TTL. parsePingLine extracts the address and round-trip time
 * from each output line, and isDestinationReached ends the walk. Collected probes are then
 * numbered by TTL and turned into a TraceRouteResult.
 */
package sdk.network.data.remote.network

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Inet6Address
import java.net.InetAddress
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.data.model.network.TraceRouteResult
import sdk.data.model.test.TracerouteHop
import sdk.network.ProbeResult

class TracerouteEngine {
    companion object {
        private const val TAG = "TracerouteEngine"
        private const val MAX_HOPS = 30
        private const val DEFAULT_TIMEOUT_SECONDS = 1
        private const val PROBES_PER_HOP = 2
        private val IP_PATTERN: Pattern = Pattern.compile("(?i)from\\s+([0-9a-f:.]+)")
        private val TIME_PATTERN: Pattern = Pattern.compile("time=([0-9.]+)")
    }

    suspend fun executeTraceroute(
        target: String,
        startTTL: Int = 1,
        timeoutSeconds: Int = 2,
        onHop: ((String) -> Unit)? = null
    ): TraceRouteResult {
        // Runs on the IO dispatcher because every probe starts a process and blocks on its output.
        return withContext(Dispatchers.IO) {
            // A target that cannot be resolved falls back to IPv4 ping rather than failing the
            // whole trace.
            val isIpv6 = try {
                InetAddress.getByName(target) is Inet6Address
            } catch (e: Exception) {
                false
            }
            val hops = mutableListOf<ProbeResult>()
            // If startTTL exceeds MAX_HOPS, the range is empty and the result has no hops.
            for (ttl in startTTL..MAX_HOPS) {
                var hop = ProbeResult(null, -1.0)
                // Probe the hop again until one probe gets an answer
                for (probe in 1..PROBES_PER_HOP) {
                    hop = performSinglePing(target, ttl, timeoutSeconds, isIpv6)
                    if (hop.ipAddress != null) break
                }
                hops.add(hop)
                // An unanswered hop is still recorded, but it skips the callback and the
                // destination check, and the loop moves to the next TTL.
                val hopIp = hop.ipAddress ?: continue
                onHop?.invoke(hopIp)
                if (isDestinationReached(target, hopIp)) break
            }
            // targetIp is null when the target cannot be resolved.
            val targetIp = try { InetAddress.getByName(target).hostAddress } catch (e: Exception) { null }
            // Numbering relies on one list entry per TTL in order; with startTTL 3, the third
            // entry becomes hop 5. A time of -1 becomes an empty list, and a hop counts as
            // answered only when an address was parsed.
            TraceRouteResult(target, targetIp, hops.mapIndexed { i, hop ->
                TracerouteHop(startTTL + i, hop.ipAddress, listOfNotNull(hop.responseTimeMs.takeIf { it >= 0 }), hop.ipAddress != null)
            })
        }
    }

    /**
     * Compares resolved InetAddress values, so a hostname matches its own address; if either
     * lookup throws, it falls back to a case-insensitive string comparison.
     */
    internal fun isDestinationReached(target: String, currentIp: String): Boolean {
        return try {
            val targetAddress = InetAddress.getByName(target)
            val currentAddress = InetAddress.getByName(currentIp)
            targetAddress == currentAddress
        } catch (e: Exception) {
            target.equals(currentIp, ignoreCase = true)
        }
    }

    /**
     * Performs a single network ping probe using the native system ping utility.
     *
     * @param target The target destination domain or IP address.
     * @param ttl The Time-To-Live of the probe packet.
     * @param timeout The maximum time in seconds to wait for a reply.
     * @param isIpv6 Flag indicating whether to use the IPv6 ping command (`ping6`).
     * @return A ProbeResult containing the hop's IP address and its response time in milliseconds,
     *         or (null, -1.0) if the probe failed.
     */
    fun performSinglePing(target: String, ttl: Int, timeout: Int, isIpv6: Boolean): ProbeResult {
        var process: Process? = null
        return try {
            val pingCommand = if (isIpv6) "ping6" else "ping"
            val cmd = mutableListOf(
                pingCommand,
                "-n",
                "-c", "1",
            )
            if (isIpv6) {
                // ping6 takes the hop limit through -h while ping uses -t; -n keeps output numeric
                // so IP_PATTERN sees addresses rather than names.
                cmd.addAll(listOf("-h", ttl.toString()))
            } else {
                cmd.addAll(listOf("-t", ttl.toString()))
            }
            cmd.addAll(listOf("-W", timeout.toString(), target))

            // Merging stderr into stdout lets error lines be parsed too and means only one stream
            // has to be drained.
            process =
                ProcessBuilder(cmd)
                    .redirectErrorStream(true)
                    .start()

            var hopIp: String? = null
            var rttMs = -1.0

            // Reads until the process closes its output; the last address and the last
            // non-negative time seen across all lines win.
            BufferedReader(InputStreamReader(process.inputStream)).use { reader ->
                reader.lineSequence().forEach { line ->
                    val parsed = parsePingLine(line)
                    parsed.ipAddress?.let { hopIp = it }
                    if (parsed.responseTimeMs >= 0) {
                        rttMs = parsed.responseTimeMs
                    }
                }
            }

            // The exit code is not checked, so the result depends only on the parsed output,
            // including a "Time to live exceeded" reply from an intermediate router.
            process.waitFor()

            ProbeResult(hopIp, rttMs)
        } catch (e: Exception) {
            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // can still see the interruption.
            if (e is InterruptedException) {
                Thread.currentThread().interrupt()
            }
            ProbeResult(null, -1.0)
        } finally {
            process?.destroy()
        }
    }

    internal fun parsePingLine(line: String): ProbeResult {
        var address: String? = null
        var time = -1.0

        // Extract IP Address
        IP_PATTERN.matcher(line).let { m ->
            if (m.find()) {
                address = m.group(1)?.removeSuffix(":")
            }
        }

        // Extract Response Time
        TIME_PATTERN.matcher(line).let { m ->
            if (m.find()) {
                // A capture that is not a valid number, such as ".", throws NumberFormatException,
                // which performSinglePing catches and treats as a failed probe.
                time = m.group(1)?.toDouble() ?: -1.0
            }
        }

        return ProbeResult(address, time)
    }

}
