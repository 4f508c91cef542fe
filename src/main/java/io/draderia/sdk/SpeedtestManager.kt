package io.draderia.sdk

import android.content.Context
import android.location.Location
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Orchestrates the speed test flow:
 * config → interval → interactive → quota → execute → validate → build → store.
 */
object SpeedtestManager {

    private val speedTestLock = OneShotFlag()

    fun isRunning(): Boolean = speedTestLock.isSet

    /**
     * Executes a speed test if all gates pass.
     *
     * @return false if the test was skipped before it started or failed with an error; true otherwise.
     */
    suspend fun execute(context: Context, location: Location?): Boolean {
        // Acquiring the lock here skips config and quota work while a test runs. The lock is
        // released below unless runSpeedTest started, which then releases it itself.
        if (!speedTestLock.tryAcquire()) {
            DraderiaLog.d("SpeedtestManager: already running, skipping")
            return false
        }

        var started = false
        return try {
            // A missing speedtest section, or one the validator rejects, skips the test and
            // returns false.
            val config = resolveConfig() ?: return false
            if (!shouldRun(context, config)) return false
            started = true
            runSpeedTest(context, config, location)
            true
        } catch (e: Throwable) {
            DraderiaLog.e("SpeedtestManager: speed test failed", e)
            false
        } finally {
            if (!started) speedTestLock.release()
        }
    }

    private fun resolveConfig(): SpeedtestConfig? {
        val sdkConfig = ConfigManager.config ?: return null
        val speedtestConfig = sdkConfig.speedtest ?: return null
        return validate(speedtestConfig)
    }

    private fun shouldRun(context: Context, config: SpeedtestConfig): Boolean {
        if (!IntervalManager.isIntervalElapsed(context)) {
            DraderiaLog.d("SpeedtestManager: skipped (interval not reached)")
            return false
        }
        // A null from isInteractive counts as screen off, because only an explicit true lets the
        // test proceed.
        if (PowerStateChecker.isInteractive(context) != true) {
            DraderiaLog.d("SpeedtestManager: skipped (screen is off)")
            return false
        }
        val quotaManager = QuotaManager(context, config)
        if (!quotaManager.checkQuota()) return false
        // Interval and quota are recorded before the test starts. A test that later throws or is
        // discarded still counts against both.
        IntervalManager.recordRun(context)
        quotaManager.recordUsage()
        return true
    }

    private suspend fun runSpeedTest(context: Context, config: SpeedtestConfig, location: Location?) {
        DraderiaLog.i("SpeedtestManager: running speed test")

        try {
            val networkAtStart = ConnectionTracker.getCurrentType()
            val result = performTest(config)

            // The network types are compared by reference. A result measured across a network
            // change is dropped without being stored, and execute still returns true.
            if (ConnectionTracker.getCurrentType() !== networkAtStart) {
                DraderiaLog.w("SpeedtestManager: network changed during test, discarding result")
                return
            }

            val record = SpeedtestRequestFactory.buildRequest(context, location, result)
            RecordManager.storeRecord(context, record)
        } finally {
            // This runs in finally so that an exception from the test or the store cannot leave
            // isRunning stuck at true.
            speedTestLock.release()
        }
    }

    private suspend fun performTest(config: SpeedtestConfig): SpeedtestResult {
        // The engine call runs on the IO dispatcher, which keeps it off the caller's thread.
        val result = withContext(Dispatchers.IO) {
            SpeedtestEngine2(config).runSpeedtest()
        }
        DraderiaLog.d("SpeedtestManager: completed (dl=${result.downloadBps}bps, ul=${result.uploadBps}bps, latency=${result.latency}ms, jitter=${result.jitter}ms)")
        return result
    }
}
