package io.draderia.sdk.scheduling.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import io.draderia.sdk.ConfigManager
import io.draderia.sdk.HeartbeatScheduler
import io.draderia.sdk.HeartbeatStore
import io.draderia.sdk.RecordSubmitter
import io.draderia.sdk.DraderiaLog
import io.draderia.sdk.SubmissionResult
import io.draderia.sdk.TrueTimeClock

/**
 * A [CoroutineWorker] that submits pending records.
 */
internal class HeartbeatWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    private val heartbeatStore: HeartbeatStore by lazy {
        HeartbeatStore(applicationContext)
    }

    private val presenceApi: RecordSubmitter by lazy {
        RecordSubmitter(applicationContext)
    }

    /**
     * Returns true if the last successful run was less than half the heartbeat interval ago.
     */
    private fun isRecentlySubmitted(): Boolean {
        val lastRun = heartbeatStore.lastRun

        // Zero means no successful run has been recorded, so the run goes ahead.
        if (lastRun == 0L) {
            return false
        }

        // For example, with a 60-minute interval, a run within 30 minutes of the last success is
        // skipped.
        val earliestAllowedExecutionTime = HeartbeatScheduler.intervalMillis / 2

        return (System.currentTimeMillis() - lastRun) < earliestAllowedExecutionTime
    }

    override suspend fun doWork(): Result {
        // Skip runs that start too soon after the last successful run, e.g. when a reschedule
        // makes the worker run again right away.
        if (isRecentlySubmitted()) {
            DraderiaLog.d("HeartbeatWorker: skipped (executed too soon after reschedule)")

            return Result.success()
        }

        DraderiaLog.d("HeartbeatWorker: starting submission cycle")

        TrueTimeClock.syncClock()

        ConfigManager.refreshConfig(applicationContext)

        val result = submitHeartbeat()

        // Update last run time after successful execution
        if (result == Result.success()) {
            heartbeatStore.lastRun = System.currentTimeMillis()
        }

        return result
    }

    private suspend fun submitHeartbeat(): Result {
        presenceApi.pruneExpired()

        return when (presenceApi.submitPending()) {
            // Retry leaves the last-run time unchanged, so the retried attempt is not skipped as
            // too recent.
            SubmissionResult.Retry -> Result.retry()
            // Stop is reported as success, so it also updates the last-run time.
            SubmissionResult.Stop -> Result.success()
        }
    }
}
