/*
 * Public entry point that starts and stops the SDK: init delegates to CollectorInitializer and, on
 * success, publishes the instance id and copies its engines here, while stop clears both sets of
 * fields and halts scheduled work.
 */
package sdk.network

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import sdk.network.data.jobScheduler.implementation.WorkManagerLite
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.network.TracerouteEngine
import sdk.network.data.remote.speedtest.SpeedTestEngine

object CrowdSDK {

    /**
     * Empty until init succeeds and again after stop, so collectors of this flow can tell when an
     * instance id is available.
     */
    val instanceId = MutableStateFlow("")

    var collectionManager: CollectionManager? = null
    var speedTestEngine: SpeedTestEngine? = null
    var tracerouteEngine: TracerouteEngine? = null
    var multiLatencyTestEngine: DiagnosticsRunner? = null

    fun init(
        appContext: Context,
        onSuccess: ((String) -> Unit)? = null,
        onError: ((error: Exception) -> Unit)? = null
    ) {
        CollectorInitializer.start(
            appContext = appContext,
            onSuccess = {
                instanceId.value = it
                collectionManager = CollectorInitializer.collectionManager
                speedTestEngine = CollectorInitializer.speedTestEngine
                tracerouteEngine = CollectorInitializer.tracerouteEngine
                multiLatencyTestEngine = CollectorInitializer.analyzer
                onSuccess?.invoke(it)
            },
            onError = { onError?.invoke(it) }
        )
    }

    fun stop(appContext: Context) {
        val sdkPreferences = SdkFactory.createPreferences(appContext)
        // Written before the initialized check, so the flag is stored even when the SDK was never
        // started.
        sdkPreferences.dbHelper.putString("is_stop_called", true.toString())
        // getAndSet lets only the caller that sees true run the teardown, so repeated or
        // concurrent stop calls do it once.
        if (CollectorInitializer.initialized.getAndSet(false)) {
            WorkManagerLite.stopAll(appContext)
            CollectorInitializer.collectionManager?.stopAll()
            CollectorInitializer.collectionManager = null
            CollectorInitializer.speedTestEngine = null
            CollectorInitializer.tracerouteEngine = null
            CollectorInitializer.analyzer = null
            CollectorInitializer.configStore = null
            collectionManager = null
            speedTestEngine = null
            tracerouteEngine = null
            multiLatencyTestEngine = null
            // Launched on the shared scope, so stop returns before the config store has finished
            // stopping.
            CollectorInitializer.scope.launch {
                ConfigStoreImpl(SdkFactory.createPreferences(appContext)).stop()
            }
        }
        // The instance id is cleared whether or not the SDK was running.
        instanceId.value = ""
    }

    fun triggerManualUpload() {
        // Runs asynchronously; the call returns at once and the upload outcome is not reported
        // back to the caller.
        CollectorInitializer.scope.launch {
            UploadManager.triggerUpload(alarmType = AlarmType.MANUAL)
        }
    }
}
