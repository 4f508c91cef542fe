package io.draderia.sdk

import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Lifecycle observer that detects app foreground/background transitions.
 *
 * Uses ProcessLifecycleOwner to track when the app enters or leaves the
 * foreground.
 */
object AppLifecycleObserver : DefaultLifecycleObserver {

    /**
     * Volatile because lifecycle callbacks write on the main thread while other threads may read.
     */
    @Volatile
    private var inForeground = false

    @Volatile
    private var foregroundSinceMillis: Long? = null

    /**
     * Elapsed seconds since the current foreground session started, or `null`
     * if the app is not currently in the foreground.
     */
    fun getForegroundDurationSeconds(): Long? {
        // Read once into a local, so a concurrent onStop can't null it between check and use.
        val since = foregroundSinceMillis ?: return null
        // Integer division truncates: 1999 ms reports 1 second.
        return (SystemClock.elapsedRealtime() - since) / 1000
    }

    /**
     * Registers this observer with ProcessLifecycleOwner.
     */
    fun register() {
        // Lifecycle observers must be added on the main thread.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        DraderiaLog.d("AppLifecycleObserver: initialized")
    }

    /** Unregisters this observer. */
    fun unregister() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    /** @return `true` if the app is currently visible (at least one Activity started). */
    fun isInForeground(): Boolean = inForeground

    override fun onStart(owner: LifecycleOwner) {
        DraderiaLog.d("AppLifecycleObserver: app entered foreground")
        foregroundSinceMillis = SystemClock.elapsedRealtime()
        inForeground = true
        // Runs on every foreground entry, not only the first.
        CollectionManager.retryLocationUpdates(Draderia.context)
    }

    override fun onStop(owner: LifecycleOwner) {
        DraderiaLog.d("AppLifecycleObserver: app entered background")
        foregroundSinceMillis = null
        inForeground = false
    }
}
