package sdk.network

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import sdk.data.model.ConnectivityType
import sdk.network.data.jobScheduler.implementation.PeriodicWorkRequest
import sdk.network.data.jobScheduler.implementation.WorkManagerLite
import sdk.network.data.jobScheduler.implementation.Worker
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.config.RemoteConfig

/**
 * Uploads the stored measurements: every uploadIntervalMinutesWifi through a periodic job (on a
 * mobile connection only once uploadIntervalMinutesMobile has passed since the last upload), or at
 * once when asked (MANUAL). Rows older than maxDataRetentionPeriodDays are dropped first.
 */
object UploadManager {
    private val mutex = Mutex()
    private var uploader: MeasurementUploader? = null
    private var dbHelper: CrowdDatabaseHelper? = null
    @Volatile
    private var lastUploadMillis = 0L

    fun init(appContext: Context) {
        dbHelper = CrowdDatabaseHelper.get(appContext)
        uploader = SdkFactory.createMeasurementUploader(appContext)
    }

    fun schedule(appContext: Context) {
        val minutes = (RemoteConfig.config?.uploadIntervalMinutesWifi ?: 30).coerceAtLeast(15).toLong()
        val period = TimeUnit.MINUTES.toMillis(minutes)
        WorkManagerLite.enqueue(PeriodicWorkRequest(UploadWorker::class.java, period, period / 3, "upload"), appContext)
    }

    /** Returns whether every stored row went out; false before init. */
    suspend fun triggerUpload(alarmType: AlarmType): Boolean = mutex.withLock {
        val up = uploader ?: return false
        val config = RemoteConfig.config
        if (alarmType == AlarmType.PERIODIC && config != null) {
            val mobile = runCatching { CollectionManager.getConnectivityInfo().type == ConnectivityType.MOBILE }.getOrDefault(false)
            val due = TimeUnit.MINUTES.toMillis(config.uploadIntervalMinutesMobile.toLong())
            if (mobile && System.currentTimeMillis() - lastUploadMillis < due) return true
        }
        config?.maxDataRetentionPeriodDays?.let { days ->
            dbHelper?.deleteMeasurementsBefore(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days.toLong()))
        }
        val result = up.uploadAll()
        if (result.isSuccess) lastUploadMillis = System.currentTimeMillis()
        result.isSuccess
    }
}

/** The periodic upload job. */
class UploadWorker(private val context: Context) : Worker() {
    override suspend fun doWork(): Result {
        if (CollectorInitializer.isStopped(context)) return Result.Success
        ContextSetupLambda(context)()
        return if (UploadManager.triggerUpload(AlarmType.PERIODIC)) Result.Success else Result.Failure
    }
}
