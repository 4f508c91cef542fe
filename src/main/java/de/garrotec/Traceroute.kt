/*
 * Probes the path to a server hop by hop by running the system ping on an IO coroutine with TTL
 * values 1, 2, 3 and so on, and keeps the finished result until a traceroute sample is asked for.
 * runTraceroute collects one hop per TTL and stops at the first TTL that gets a reply, then hands
 * the list to publishResult. publishResult stores it in pendingResult, together with the start
 * time and network type captured at launch. stAddSample gives that result to the sink for a
 * TRACEROUTE state, then clears it.
 */
package de.garrotec

import de.sellemex.data.impl.DeviceConstants
import de.sellemex.data.impl.DeviceConstants.TaskTrigger
import de.sellemex.data.impl.DeviceState
import de.sellemex.data.impl.Traceroute as TracerouteResult
import de.zenrevan.BaseStateListener
import de.zenrevan.Connectivity
import de.zenrevan.LatencyTester
import de.zenrevan.Logger
import de.zenrevan.NetworkType4
import de.zenrevan.ResultCode3
import de.zenrevan.SampleSink
import de.zenrevan.TrackingController
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

object Traceroute: BaseStateListener(), DeviceConstants {
	val tag = "NCsysStateDevTraceroute"

	data class TracerouteHop(
		val ttl: Int,
		val ip: String,
		val rtt: Float,
		val exitCode: Int,
		val errorMessage: String?
	)

	private var started = false
	/**
	 * Written by publishResult and cleared by stAddSample; a newer run overwrites a result that
	 * has not been collected yet.
	 */
	private var pendingResult: TracerouteResult?= null

	private var running = false
	private var job: Job? = null

	private var startTime = Long.MIN_VALUE
	private var source = NetworkType4.UNKNOWN

	override fun start() {
		started = true
	}

	override fun stop() {
		started = false
		if (running &&
			job != null &&
			job!!.isActive) {
				job!!.cancel()
			}
	}

	override fun stAddSample(s: SampleSink, d: DeviceState) {
		if (pendingResult != null) {
			if (d.type == TaskTrigger.TRACEROUTE) {
				s.addSample(d, pendingResult!!)
				pendingResult = null
			}
		}
	}

	@Synchronized
	fun runTraceroute(server: String) {
		if (!TrackingController.get().isTracerouteEnabled) {
			Logger.debug(tag, "Traceroute disabled!")
			return
		}

		// Only one job runs at a time, so a call made while the job is active is ignored; the
		// @Synchronized keeps two callers from both passing this check.
		if (running && job != null && job!!.isActive) {
			Logger.debug(tag, "checkTraceroute is running")
			return
		}

		running = true
		job = CoroutineScope(Dispatchers.IO).launch {
			running = true
			startTime = System.currentTimeMillis()
			source = Connectivity.currentNetworkType()

			val hops = mutableListOf<TracerouteHop>()
			try {
				val maxHops = TrackingController.get().tracerouteMaxHops.toInt()
				val timeout = TrackingController.get().tracerouteTimeout

				// The timeout covers the whole loop, not each hop; when it expires, the hops
				// gathered so far are published with TIMEOUT.
				withTimeout(timeout) {
					for (ttl in 1..maxHops) {
						// Blocking process calls do not check for coroutine cancellation, so a
						// timeout or stop takes effect here, between hops.
						ensureActive()
						// One packet with a one-second wait; with ttl 3 the command ends in "-t 3
						// -W 1 <server>". The command is split on spaces.
						val cmd = "/system/bin/ping -c 1 -t $ttl -W 1 $server"

						var ip = ""
						var rtt: Float? = null
						var exit = -1
						var err: String? = null

						try {
							val process = ProcessBuilder(cmd.split(" "))
								.redirectErrorStream(true)
								.start()

							val reader = process.inputStream.bufferedReader()
							val output = reader.use { it.readText() }
							exit = process.waitFor()

							// Two failures end the run early, and both skip the SUCCESS publish:
							// an unknown or unreachable host at the first hop, or exit code 2 at
							// any hop.
							if (exit != 0 && output.isNotBlank()) {
								err = output.trim()
								if (ttl == 1 && (output.contains("unknown host") || output.contains("unreachable"))) {
									Logger.error(tag, "Network unreachable: $err")
									publishResult(hops, ResultCode3.UNREACHABLE, server, "Network unreachable")
									running = false
									return@withTimeout
								}
								if (exit == 2) {
									Logger.error(tag, "Traceroute error: $err")
									publishResult(hops, ResultCode3.UNKNOWN, server, err)
									running = false
									return@withTimeout
								}
							}

							val ipRegex = Regex("(\\d{1,3}(?:\\.\\d{1,3}){3})")
							// The IP is the first dotted quad on the first line that names a reply
							// or a TTL expiry, and "*" when there is none.
							ip = output.lines()
								.firstOrNull { it.contains("From") || it.contains("bytes from") || it.contains("Time to live exceeded") }
								?.let { ipRegex.find(it)?.value }
								?: "*"

							// A zero exit without total loss means the server itself answered, so
							// this is the last hop.
							if (exit == 0 && !output.contains("100% packet loss")) {
								rtt = parseRtt(output)
								Logger.info(tag, "Hop $ttl: $ip - $rtt ms")
								Logger.info(tag, "Server reached, terminating!")
								hops.add(TracerouteHop(ttl, ip, rtt ?: Float.NaN, exit, err))
								break
							}

							rtt = parseRtt(output)
							// No time in the ping output: measure the hop directly
							if (rtt.isNaN() && ip.isNotBlank() && ip != "*" && ttl < maxHops) {
								val histBundle = LatencyTester.pingLatency(System.currentTimeMillis(), ip, 1)
								if (histBundle != null && histBundle.ping.isNotEmpty()) {
									rtt = histBundle.ping[0]
								}
							}
							Logger.info(tag, "Hop $ttl: $ip - $rtt ms")

						} catch (e: Exception) {
							err = e.message ?: "Unknown error"
							Logger.error(tag, "Exception at TTL $ttl: $err")
						}

						// Each TTL that neither ends the run nor breaks adds exactly one hop, even
						// after an exception, when the IP can still be empty and the RTT is NaN.
						hops.add(TracerouteHop(ttl, ip, rtt ?: Float.NaN, exit, err))
					}

					// Also reached when maxHops runs out without a reply, and that is still
					// published as SUCCESS.
					if (running) publishResult(hops, ResultCode3.SUCCESS, server, null)
				}
			} catch (e: TimeoutCancellationException) {
				Logger.error(tag, "Traceroute timed out after ${System.currentTimeMillis() - startTime} ms")
				publishResult(hops, ResultCode3.TIMEOUT, server, "Timeout after ${System.currentTimeMillis() - startTime} ms")

			} catch (e: IOException) {
				Logger.error(tag, "IO exception: ${e.message}")
				publishResult(hops, ResultCode3.IO_EXCEPTION, server, e.message)

			} catch (e: Exception) {
				Logger.error(tag, "Unexpected error: ${e.message}")
				publishResult(hops, ResultCode3.UNKNOWN, server, e.message)

			} finally {
				running = false
				// Fires after every outcome, including early returns and errors.
				TrackingController.get().trigger(System.currentTimeMillis(), TaskTrigger.TRACEROUTE)
			}
		}
	}

	private fun publishResult(
		hops: List<TracerouteHop>,
		result: ResultCode3,
		server: String,
		errorMessage: String?
	) {
		val ips = mutableListOf<String>()
		val rtts = mutableListOf<Float>()

		// Hops are added in TTL order from 1 with no gaps, so index i of both arrays is TTL i + 1.
		hops.forEach { hop ->
			ips += hop.ip
			rtts += hop.rtt
		}

		pendingResult = TracerouteResult(
			startTime,
			System.currentTimeMillis(),
			result,
			source,
			server,
			ips.toTypedArray(),
			rtts.toFloatArray(),
			errorMessage
		)
	}

	// Reads the round-trip time from ping output such as "time=12.3 ms"
	private fun parseRtt(line: String): Float {
		Regex("time\\s?=\\s?([0-9]+.[0-9]*)\\s?ms", RegexOption.IGNORE_CASE)
			.find(line)?.let {
				it.groupValues[1].toFloatOrNull()?.let { v -> return v }
			}
		// NaN marks "no time found", which the caller tests with isNaN.
		return Float.NaN
	}
}
