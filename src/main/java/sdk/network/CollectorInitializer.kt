package sdk.network

import android.content.Context
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import sdk.network.data.jobScheduler.implementation.PeriodicWorkRequest
import sdk.network.data.jobScheduler.implementation.WorkManagerLite
import sdk.network.data.jobScheduler.implementation.Worker
import sdk.network.data.manager.CollectionManager
import sdk.network.data.manager.TestManager
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.network.TracerouteEngine
import sdk.network.data.remote.speedtest.SpeedTestEngine

/**
 * Starts the SDK: the instance id (its first use registers the device), the collectors (passive
 * collection and coverage rows), the remote configuration, the engines, and the periodic upload
 * and background test jobs.
 */
object CollectorInitializer {
    val initialized = AtomicBoolean(false)
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    private var startedBefore = false

    var collectionManager: CollectionManager? = null
    var speedTestEngine: SpeedTestEngine? = null
    var tracerouteEngine: TracerouteEngine? = null
    var analyzer: DiagnosticsRunner? = null
    var configStore: ConfigStoreImpl? = null

    /** Starts on the scope and reports the instance id, or the failure. */
    fun start(appContext: Context, onSuccess: (String) -> Unit, onError: (Exception) -> Unit) {
        scope.launch {
            try {
                SdkFactory.createPreferences(appContext).dbHelper.putString("is_stop_called", false.toString())
                onSuccess(ensureStarted(appContext))
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    /** Whether CrowdSDK.stop was the last word: the jobs then do nothing. */
    fun isStopped(context: Context): Boolean =
        SdkFactory.createPreferences(context).dbHelper.getString("is_stop_called", null).toBoolean()

    /** Starts everything once; returns the instance id. */
    suspend fun ensureStarted(context: Context): String = mutex.withLock {
        val appContext = context.applicationContext ?: context
        val identityManager = SdkFactory.createIdentityManager(appContext)
        val instanceId = identityManager.getOrCreateInstanceId()
        if (initialized.get()) return instanceId

        val prefs = SdkFactory.createPreferences(appContext)
        val manager = SdkFactory.createCollectionManager(appContext)
        // CollectionManager starts its collectors on its first init only; after a stop they
        // start here again.
        if (startedBefore) manager.collectAll()
        RemoteConfig.init(appContext, identityManager, manager)
        val store = ConfigStoreImpl(prefs)
        store.refresh(appContext)
        LocationCoverageTracker.locationConfig = RemoteConfig.config?.locationConfig
        CollectionRecorder.apply {
            systemInfoCollector = SystemInfoCollector.initialize(appContext)
            permissionCollector = PermissionCollector
            usageCollector = UsageStatsCollector.init(appContext)
            this.identityManager = identityManager
            dbHelper = CrowdDatabaseHelper.get(appContext)
        }
        UploadManager.init(appContext)

        collectionManager = manager
        speedTestEngine = SdkFactory.createSpeedTestEngine(appContext)
        tracerouteEngine = TracerouteEngine()
        analyzer = SdkFactory.createDiagnosticsRunner()
        configStore = store

        UploadManager.schedule(appContext)
        val testPeriod = TimeUnit.MINUTES.toMillis(15)
        WorkManagerLite.enqueue(PeriodicWorkRequest(TestWorker::class.java, testPeriod, testPeriod / 3, "tests"), appContext)
        initialized.set(true)
        startedBefore = true
        instanceId
    }

    internal fun testManager(appContext: Context): TestManager = TestManager(
        appContext,
        SdkFactory.createPreferences(appContext),
        CollectionManager,
        SdkFactory.createIdentityManager(appContext),
        CrowdDatabaseHelper.get(appContext),
        UsageStatsCollector.init(appContext),
        PermissionCollector,
        SystemInfoCollector.initialize(appContext),
        CollectionRecorder
    )
}

/**
 * The periodic background test job: refreshes the remote configuration when due, then the
 * background speed test and the multi-latency test, each as its config, quota and gates allow.
 */
class TestWorker(private val context: Context) : Worker() {
    override suspend fun doWork(): Result {
        if (CollectorInitializer.isStopped(context)) return Result.Success
        ContextSetupLambda(context)()
        CollectorInitializer.configStore?.refresh(context)
        val tests = CollectorInitializer.testManager(context)
        val time = SdkFactory.createTrueTimeCollector(context).getTrueTime()
        tests.performBackgroundSpeedTest(time)
        tests.performMultiLatencyTest(time)
        return Result.Success
    }
}
