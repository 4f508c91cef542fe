/*
 * Holds the tunable speed-test settings: endpoints, run and warm-up durations, thread counts,
 * buffer size, update interval and two bandwidth thresholds. The properties are open so that a
 * subclass can override them.
 */
package sdk.network.data.remote.speedtest

import androidx.annotation.Keep

/**
 * The default buffer is 64 KiB, the same 65536 used by the background variant.
 */
@Keep
open class SpeedTestConfig(
    open val downloadUrl: String = "",
    open val uploadUrl: String = "",
    open val latencyHost: String = defaultLatencyHost(),
    open val durationMs: Long = 3000,
    open val warmUpMs: Long = 500,
    open val initialThreadCount: Int = 4,
    open val maxThreadCount: Int = 16,
    open val bufferSize: Int = 64 * 1024,
    open val updateIntervalMs: Long = 50,
    open val thresholdMediumBps: Long = 50_000_000,
    open val thresholdHighBps: Long = 500_000_000,
)

/** The latency host when the config names none: 8.8.8.8, or the setting sdk.network.latencyHost. */
internal fun defaultLatencyHost(): String = System.getProperty("sdk.network.latencyHost") ?: "8.8.8.8"
