package com.ixdatra.lifecycle

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixdatra.Ixdatra
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.lifecycle.api.ForegroundRecorder

/**
 * Provides a way to listen for the app's foreground and background state changes.
 *
 * This allows developers to initialize or pause certain application features and components
 * only when the app is in the foreground.
 *
 * Example usage:
 * ```kotlin
 * ProcessLifecycle.addListener(object : ProcessLifecycle.Listener() {
 *     override fun onForeground() {
 *         // Initialization logic
 *     }
 *     override fun onBackground() {
 *         // Clean-up logic
 *     }
 * })
 * ```
 */
@SuppressLint("StaticFieldLeak")
@Suppress("CanBeParameter", "MemberVisibilityCanBePrivate", "unused")
@Keep
object ProcessLifecycle {

    /**
     * Listener for lifecycle events.
     */
    @Keep
    abstract class Listener {
        open fun onBackground() {}
        open fun onForeground() {}
    }

    /**
     * Holds only the application context, set in initialize. While it is null, transitions are not
     * recorded.
     */
    private var context: Context? = null
    private val initialized = AtomicFlag()

    private val lifecycle: Lifecycle
        get() = ProcessLifecycleOwner.get().lifecycle

    /**
     * Unsynchronized set, and duplicates are ignored. Callbacks iterate it directly, so adding or
     * removing listeners inside a callback breaks iteration.
     */
    private val listeners = kotlin.collections.mutableSetOf<Listener>()

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        // Recording happens before listeners are notified, both here and in onStop.
        override fun onStart(owner: LifecycleOwner) {
            context?.let { safeContext ->
                ForegroundRecorder.recordEvent(safeContext)
            }
            listeners.forEach { it.onForeground() }
        }

        override fun onStop(owner: LifecycleOwner) {
            context?.let { safeContext ->
                ForegroundRecorder.recordEvent(safeContext)
            }
            listeners.forEach { it.onBackground() }
        }
    }

    /**
     * Adds a listener to receive notifications about app lifecycle events.
     *
     * @param listener The listener to add.
     * @param immediate If `true`, triggers the respective callback immediately based on the current state.
     *
     * @throws NullPointerException if [listener] is null.
     */
    @JvmStatic
    @JvmOverloads
    fun addListener(listener: Listener, immediate: Boolean = false) {
        listeners.add(listener)

        // Without immediate, the listener hears nothing until the next transition.
        if (!immediate) return

        if (isForeground()) {
            listener.onForeground()
        } else {
            listener.onBackground()
        }
    }

    /** Returns `true` if the app is in the foreground (i.e., at least 1 activity is started). */
    @JvmStatic
    fun isForeground(): Boolean {
        // ProcessLifecycleOwner delays its stop event, so the state can stay STARTED briefly after
        // the last activity stops.
        val currentState = lifecycle.currentState
        return currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    /**
     * Removes a previously added listener to stop receiving lifecycle updates.
     *
     * @param listener The listener to remove.
     */
    @JvmStatic
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** Initializes lifecycle tracking. */
    internal fun initialize(context: Context) {
        // Only the first call stores the context and registers the observer.
        if (!initialized.set()) return

        this.context = context.applicationContext

        // The initial foreground state is recorded only once Ixdatra finishes initializing.
        Ixdatra.waitForInitialization {
            ForegroundRecorder.recordIfForeground(context)
        }

        // addObserver replays events up to the current state, so onStart can fire at once if an
        // activity is already started.
        lifecycle.addObserver(lifecycleObserver)
    }
}
