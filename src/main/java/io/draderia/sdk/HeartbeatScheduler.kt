/*
 * Keeps one unique periodic WorkManager job running HeartbeatWorker, with its period chosen from
 * the remote heartbeat config and the current network transport. The object registers with
 * ConfigManager and ConnectionTracker on first access, and both callbacks return early until
 * Draderia.isStarted is true. Every reschedule enqueues under the same work name, so the existing
 * job is updated rather than a second one added, and cancelHeartbeat removes it by that name.
 */
package io.draderia.sdk

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder

import io.draderia.sdk.scheduling.workers.HeartbeatWorker

import java.util.concurrent.TimeUnit

/**
 * Lifecycle manager for the heartbeat WorkManager job.
 *
 * Observes [ConfigManager] for interval changes and [ConnectionTracker] for
 * network changes and reschedules the periodic worker with the matching interval.
 */
internal object HeartbeatScheduler : ConfigListener, ConnectionListener {

    /**
     * Unique-work key shared by schedule and cancel; renaming it would leave a job enqueued under
     * the old name running.
     */
    private const val WORK_NAME = "io.draderia.sdk.heartbeat"

    // Only run when the battery is not low and a network is connected
    private val batteryConstraints = Constraints.Builder()
        .setRequiresBatteryNotLow(true)
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /**
     * Runs on the object's first access, so no listener is registered until something touches
     * HeartbeatScheduler.
     */
    init {
        ConfigManager.addListener(this)
        ConnectionTracker.addListener(this)
    }

    // ── Interval resolution ───────────────────────────────────────────────────

    private val currentConfig: HeartbeatConfig? get() = ConfigManager.config?.heartbeat

    private val isCellular: Boolean get() = ConnectionTracker.getCurrentType() == NetworkTransport.CELLULAR

    /**
     * Recomputed on every read from the live config and transport. On cellular with interval 15
     * and intervalMobile null it gives 15; with no heartbeat config it gives 60 on cellular and 30
     * otherwise.
     */
    val intervalMinutes: Long get() = resolveInterval(currentConfig)

    val intervalMillis: Long get() = TimeUnit.MINUTES.toMillis(intervalMinutes)

    // Interval in minutes; on cellular the mobile interval is preferred
    private fun resolveInterval(heartbeat: HeartbeatConfig?): Long =
        if (isCellular) heartbeat?.intervalMobile ?: heartbeat?.interval ?: 60L
        else heartbeat?.interval ?: 30L

    // ── Listeners ─────────────────────────────────────────────────────────────

    override fun onConfigChanged(oldConfig: RemoteConfig?, config: RemoteConfig) {
        if (!Draderia.isStarted) return
        // Both configs are resolved under the current transport, so on a non-cellular network a
        // change to intervalMobile alone triggers no reschedule.
        if (resolveInterval(oldConfig?.heartbeat) != resolveInterval(config.heartbeat)) {
            scheduleHeartbeat(Draderia.context)
        }
    }

    override fun onNetworkChanged() {
        if (!Draderia.isStarted) return
        // Reschedules on every network change, even when the resolved interval stays the same.
        scheduleHeartbeat(Draderia.context)
    }

    // ── Schedule / cancel ─────────────────────────────────────────────────────

    fun scheduleHeartbeat(context: Context) {
        val wm = WorkManagerHolder.getWorkManager(context) ?: return
        // WorkManager clamps periods below its minimum periodic interval, so small configured
        // values do not run as given.
        val request = PeriodicWorkRequestBuilder<HeartbeatWorker>(
            intervalMinutes, TimeUnit.MINUTES
        ).setBackoffCriteria(BackoffPolicy.LINEAR, 1L, TimeUnit.MINUTES)
            .setConstraints(batteryConstraints)
            .setInitialDelay(10L, TimeUnit.SECONDS)
            .build()

        // UPDATE changes the spec of an already enqueued job with this name instead of enqueueing
        // another.
        wm.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request)

        DraderiaLog.d("Heartbeat scheduled: every ${intervalMinutes}min")
    }

    fun cancelHeartbeat(context: Context) {
        val wm = WorkManagerHolder.getWorkManager(context) ?: return
        wm.cancelUniqueWork(WORK_NAME)
        DraderiaLog.d("HeartbeatScheduler: cancelled")
    }

}
