package com.ixdatra.ping

import android.Manifest
import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ixdatra.Ixdatra
import com.ixdatra.IxdatraLog
import com.ixdatra.Settings
import com.ixdatra.api.ApiServiceHolder
import com.ixdatra.api.extensions.ApiResponseExtensions.requireBody
import com.ixdatra.api.factories.RequestFactory
import com.ixdatra.config.ConfigRepository
import com.ixdatra.extensions.hasAnyPermission
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

/**
 * POSTs `record/ping` and notes when it last did; [PingScheduler] decides when it runs.
 */
class PingWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val requireLocation = ConfigRepository.getConfig()?.pingConfig?.requireLocation ?: false
        if (requireLocation && !applicationContext.hasAnyPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            IxdatraLog.v("Ping skipped: no location permission")
            return Result.success()
        }
        return try {
            runBlocking {
                val request = RequestFactory.buildRequest(applicationContext, Settings.requireAssetKey(applicationContext))
                requireBody(ApiServiceHolder.getService().recordPing(request))
            }
            LastRunStore.setLastRunTime(applicationContext)
            Result.success()
        } catch (t: Throwable) {
            IxdatraLog.d("Failed to record ping", t)
            Result.retry()
        }
    }

    companion object {
        private const val PERIODIC_WORK = "com.ixdatra.ping"
        private const val ONE_TIME_WORK = "com.ixdatra.ping.now"

        /** Pings every [intervalMillis] from now on, and at once with [force]. */
        fun runPing(context: Context, intervalMillis: Long, force: Boolean) {
            val workManager = WorkManager.getInstance(context)
            workManager.enqueueUniquePeriodicWork(
                PERIODIC_WORK, ExistingPeriodicWorkPolicy.UPDATE,
                PeriodicWorkRequestBuilder<PingWorker>(intervalMillis, TimeUnit.MILLISECONDS)
                    .setInitialDelay(intervalMillis, TimeUnit.MILLISECONDS).build()
            )
            if (force) {
                workManager.enqueueUniqueWork(
                    ONE_TIME_WORK, ExistingWorkPolicy.REPLACE, OneTimeWorkRequestBuilder<PingWorker>().build()
                )
            }
        }

        fun stopPing(context: Context) {
            val workManager = WorkManager.getInstance(context)
            workManager.cancelUniqueWork(PERIODIC_WORK)
            workManager.cancelUniqueWork(ONE_TIME_WORK)
        }

        /** Long.MAX_VALUE when no ping was ever recorded. */
        fun elapsedSinceLastRun(): Long = LastRunStore.elapsedSinceLastRun(Ixdatra.context) ?: Long.MAX_VALUE
    }
}
