/*
 * Decides when the ping job runs and launches PingWorker calls on a main-thread coroutine scope.
 * Call initialize first: it stores the application context and subscribes to consent changes,
 * which lead to start or stop. start goes ahead only when the SDK is started, the ping is enabled
 * and personal data may be collected. It then adds a foreground listener that relaunches the job
 * once the interval has elapsed.
 */
package com.ixdatra.ping

import android.annotation.SuppressLint
import android.content.Context
import com.ixdatra.Ixdatra
import com.ixdatra.IxdatraLog
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.config.ConfigRepository
import com.ixdatra.consent.ConsentManager
import com.ixdatra.consent.models.ConsentData
import com.ixdatra.lifecycle.ProcessLifecycle
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Starts and stops the ping worker depending on the ping config, the user's
 * consent and whether the app is in the foreground.
 */
@SuppressLint("StaticFieldLeak")
object PingScheduler {
    private lateinit var appContext: Context
    private val scope by lazy { MainScope() }

    private val initialized = AtomicFlag()
    private val running = AtomicFlag()

    /**
     * Used when there is no config or no interval: 12 hours, which is 720 minutes, so
     * intervalMillis is 43,200,000.
     */
    private val defaultIntervalMinutes = TimeUnit.HOURS.toMinutes(12L)
    private val loadConfig get() = ConfigRepository.getConfig()?.pingConfig
    private val isPingEnabled get() = loadConfig?.enabled ?: false
    private val intervalMinutes get() = loadConfig?.interval ?: defaultIntervalMinutes
    private val intervalMillis get() = TimeUnit.MINUTES.toMillis(intervalMinutes)
    /**
     * This is false until the running flag is set, so a foreground event before start or after
     * stop never launches a job.
     */
    private val shouldPingNow: Boolean get() {
        if (!running.isSet()) return false
        return ProcessLifecycle.isForeground() && PingWorker.elapsedSinceLastRun() >= intervalMillis
    }

    private val foregroundListener = object : ProcessLifecycle.Listener() {
        override fun onForeground() {
            // Skips when initialize never ran, because appContext would be unset and reading it
            // would throw.
            if (!::appContext.isInitialized || !shouldPingNow) return
            launchPingJob(appContext, true)
        }
    }

    fun initialize(context: Context) {
        // Returns early unless set() reports success, so only one call stores the context and adds
        // the consent listener.
        if (!initialized.set()) return
        appContext = context.applicationContext
        ConsentManager.addListener { consent ->
            onConsentChanged(appContext, consent)
        }
    }

    fun start(context: Context) {
        // Because of short-circuiting, running is set only when ping is allowed. A start call that
        // comes while running returns here.
        if (!canRunPing(context) || !running.set()) return
        val forceNow = shouldPingNow
        IxdatraLog.v("Starting ping worker (force = $forceNow)")
        launchPingJob(context, forceNow)
        ProcessLifecycle.addListener(foregroundListener)
    }

    fun stop(context: Context) {
        IxdatraLog.v("Stopping ping worker")
        ProcessLifecycle.removeListener(foregroundListener)
        scope.launch {
            PingWorker.stopPing(context)
        }
        // The flag is cleared at once, while stopPing runs later on the scope.
        running.reset()
    }

    private fun canRunPing(context: Context) = Ixdatra.isStarted && isPingEnabled
            && ConsentManager.canCollectPersonalData(context)

    private fun launchPingJob(context: Context, force: Boolean) = scope.launch {
        PingWorker.runPing(context, intervalMillis, force)
    }

    fun updateRunState(context: Context, canCollect: Boolean) {
        if (canCollect) start(context) else stop(context)
    }

    private fun onConsentChanged(context: Context, consent: ConsentData) {
        val canCollect = consent.canCollectPersonalData(context)
        updateRunState(context, canCollect)
    }
}
