/*
 * Runs TrackingController's upload as a WorkManager job and maps its UploadResult to a worker
 * Result: SUCCESS completes, REPEAT_LATER asks for a retry, and anything else fails. createRequest
 * builds the one-time request that schedules it only while a network is connected.
 */
package de.garrotec.wrk

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import de.zenrevan.TrackingController
import de.zenrevan.TrackingController.UploadResult
import java.util.concurrent.TimeUnit

class NCmqFileUploadWorker(context: Context, workerParameters: WorkerParameters)
    : Worker(context, workerParameters)
{
    override fun doWork(): Result {
        // runAttemptCount is 0 on the first run, so the sixth run (count 5) fails without
        // uploading, which ends the chain of retries that REPEAT_LATER starts.
        if (runAttemptCount > 4) {
            return Result.failure()
        }

        val result = TrackingController.get().runNioUpload()
        when (result) {
            UploadResult.SUCCESS -> return Result.success()
            UploadResult.REPEAT_LATER -> return Result.retry()
            else -> return Result.failure()
        }
    }

    companion object {
        fun createRequest(): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            // With LINEAR backoff the retry delay grows by 15 minutes per attempt: about 15, then
            // 30, then 45 minutes.
            return OneTimeWorkRequest.Builder(NCmqFileUploadWorker::class.java)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 15, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .build()
        }
    }
}
