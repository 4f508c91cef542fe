/*
 * Coordinates one-time setup and the start and stop of background collection. initialize runs only
 * in the main process and only once: it launches a coroutine on an IO scope that syncs the clock
 * and fetches remote config in parallel. It then sets isInitialized and isReady and notifies both
 * the caller's listener and any queued listeners. start requires finished setup, honours a remote
 * disabled flag and switches on collection, lifecycle observing and two schedulers once; stop
 * reverses them.
 */
package io.draderia.sdk

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Draderia SDK main facade.
 */
object Draderia {
    /**
     * initRequested lets initialize run its setup a single time; started makes repeated start
     * calls log a warning instead of registering everything twice.
     */
    private val initRequested = OneShotFlag()
    private val started = OneShotFlag()
    private val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()
    @JvmStatic @Volatile var isReady = false
        private set
    @JvmStatic @Volatile var isInitialized = false
        private set
    internal lateinit var context: Context

    @JvmStatic
    @JvmOverloads
    fun initialize(context: Context, listener: ((Boolean) -> Unit)? = null) {
        if (!ProcessUtils.isMainProcess(context)) return

        if (initRequested.compareAndSet()) {
            val appContext = context.applicationContext
            init(appContext)
            DraderiaLog.v("Initializing Draderia SDK (appId = ${appContext.packageName})")

            ConnectionTracker.start(appContext)

            scope.launch {
                // Clock sync runs alongside the config fetch; readiness depends on the config only.
                val clockSync = async { TrueTimeClock.syncClock() }
                // A failed config fetch is caught, so initialization still completes with isReady
                // false rather than leaving waiters pending.
                val configResult = runCatching { ConfigManager.refreshConfig(appContext) }
                // Listeners fire only after both tasks end, even though readiness ignores the
                // clock sync's result.
                clockSync.await()

                isInitialized = true
                isReady = configResult.isSuccess
                // The caller's own listener runs on the IO thread, while queued listeners are
                // invoked on the main thread.
                listener?.invoke(isReady)

                withContext(Dispatchers.Main) { invokeListeners() }
            }
        } else if (listener != null) {
            // Later calls that pass a listener are answered at once if setup has finished,
            // otherwise queued for invokeListeners.
            waitForInitialization(listener)
        }
    }

    @JvmStatic
    @Synchronized
    fun waitForInitialization(listener: (Boolean) -> Unit) {
        if (isInitialized) {
            listener(isReady)
        } else {
            listeners += listener
        }
    }

    internal fun invokeListeners() {
        for (listener in listeners) {
            listener(isReady)
        }
        // Each queued listener is dropped after its one call, so a later invokeListeners does not
        // notify it again.
        listeners.clear()
    }

    @JvmStatic
    val isStarted: Boolean get() = started.get()

    private fun requireInitialization() {
        if (!isInitialized) {
            throw IllegalStateException("Draderia.initialize must be called first")
        }
    }

    @JvmStatic
    fun start() {
        requireInitialization()

        // Respect remote kill switch
        if (ConfigManager.config?.enabled == false) {
            DraderiaLog.i("SDK disabled by remote config")
            return
        }

        if (!started.compareAndSet()) {
            DraderiaLog.w("SDK already started")
            return
        }
        DraderiaLog.i("Starting data collection")
        CollectionManager.start(context)
        AppLifecycleObserver.register()
        HeartbeatScheduler.scheduleHeartbeat(context)
        PresenceScheduler.schedule(context)
    }

    @JvmStatic
    fun stop() {
        if (!isInitialized) return
        // Resetting the flag lets a later start run again.
        started.reset()
        DraderiaLog.i("Stopping data collection")
        AppLifecycleObserver.unregister()
        PresenceScheduler.cancel(context)
        HeartbeatScheduler.cancelHeartbeat(context)
        CollectionManager.stop()
    }

    /**
     * Deletes all locally stored data.
     */
    @JvmStatic
    fun clearData() {
        scope.launch {
            // With no cached database, nothing is deleted and nothing is logged.
            val db = DatabaseProvider.getCachedDatabase() ?: return@launch
            runCatching { db.analyticsDao().deleteAll() }
                .onFailure { DraderiaLog.e("Failed to clear data", it) }
                .onSuccess { DraderiaLog.d("Local data cleared") }
        }
    }

    @JvmStatic
    fun getInstallId(context: Context): String {
        val prefs = context.getSharedPreferences("io.draderia.sdk", 0)
        return prefs.getOrPutString("uuid", versionProvider)
    }
}
