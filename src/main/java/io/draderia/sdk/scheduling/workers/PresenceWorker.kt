/*
 * Background job that, on each run, syncs the clock, refreshes config, then builds a presence
 * payload and stores it as a record.
 */
package io.draderia.sdk.scheduling.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import io.draderia.sdk.ConfigManager
import io.draderia.sdk.PresencePayloadFactory
import io.draderia.sdk.RecordManager
import io.draderia.sdk.DraderiaLog
import io.draderia.sdk.TrueTimeClock

/**
 * A [CoroutineWorker] that creates a presence record.
 */
internal class PresenceWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        DraderiaLog.d("PresenceWorker: creating presence record")

        TrueTimeClock.syncClock()

        ConfigManager.refreshConfig(applicationContext)

        // A failure while building or storing the payload is only logged. The run still returns
        // success, so WorkManager does not retry it.
        runCatching {
            val payload = PresencePayloadFactory.buildPresencePayload(applicationContext)

            RecordManager.storeRecord(applicationContext, payload)
        }.onSuccess {
            DraderiaLog.d("PresenceWorker: presence record stored")
        }.onFailure { error ->
            DraderiaLog.e("PresenceWorker: failed to create presence record", error)
        }

        return Result.success()
    }
}
