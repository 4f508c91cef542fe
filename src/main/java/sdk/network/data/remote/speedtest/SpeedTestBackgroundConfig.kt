/*
 * Extends SpeedTestConfig with monthly run limits for mobile and Wi-Fi and a flag for running
 * after installation. Every shared setting is passed straight to the parent constructor, so both
 * views hold the same values.
 */
package sdk.network.data.remote.speedtest

import androidx.annotation.Keep

@Keep
data class SpeedTestBackgroundConfig(
    override val downloadUrl: String = "",
    override val uploadUrl: String = "",
    override val latencyHost: String = defaultLatencyHost(),
    override val durationMs: Long = 3000,
    override val warmUpMs: Long = 500,
    override val initialThreadCount: Int = 4,
    override val maxThreadCount: Int = 16,
    override val bufferSize: Int = 65536,
    override val updateIntervalMs: Long = 50,
    override val thresholdMediumBps: Long = 50_000_000,
    override val thresholdHighBps: Long = 500_000_000,
    val executeAfterInstallation: Boolean = false,
    val maximumExecutionPerMonthMobile: Int = 0,
    val maximumExecutionPerMonthWiFi: Int = 0
) : SpeedTestConfig(
    downloadUrl, uploadUrl, latencyHost, durationMs, warmUpMs,
    initialThreadCount, maxThreadCount, bufferSize, updateIntervalMs,
    thresholdMediumBps, thresholdHighBps
)
