package io.draderia.sdk

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import io.draderia.sdk.scheduling.workers.PresenceWorker
import java.util.concurrent.TimeUnit

/** Schedules PresenceWorker, which stores one presence record per period. */
internal object PresenceScheduler {
    private const val WORK_NAME = "io.draderia.sdk.presence"
    private const val INTERVAL_HOURS = 1L

    fun schedule(context: Context) {
        val wm = WorkManagerHolder.getWorkManager(context) ?: return
        val request = PeriodicWorkRequestBuilder<PresenceWorker>(INTERVAL_HOURS, TimeUnit.HOURS).build()
        // KEEP leaves a running schedule as it is, so a restart does not shift the period.
        wm.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        DraderiaLog.d("PresenceScheduler: scheduled every ${INTERVAL_HOURS}h")
    }

    fun cancel(context: Context) {
        val wm = WorkManagerHolder.getWorkManager(context) ?: return
        wm.cancelUniqueWork(WORK_NAME)
        DraderiaLog.d("PresenceScheduler: cancelled")
    }
}
