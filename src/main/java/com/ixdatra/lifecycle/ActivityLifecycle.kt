/*
 * Registers one set of Application activity callbacks that keep current pointing at the latest
 * started or resumed activity and forward events to two listener sets: EventListener receives
 * every lifecycle step, while the deprecated Listener only gets pause as background and resume as
 * foreground. Each non-empty callback calls ForegroundRecorder.recordIfForeground first, so the
 * recording happens before any listener runs. initialize must run before callbacks can arrive.
 */
package com.ixdatra.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.kotlin.WeakReferenceDelegate
import com.ixdatra.lifecycle.api.ForegroundRecorder
import kotlin.jvm.JvmStatic

object ActivityLifecycle {
  private val initialized = AtomicFlag()
  private val eventListeners = mutableSetOf<EventListener>()
  /**
   * Each callback records a foreground event (ForegroundRecorder.recordIfForeground) before any listener is notified.
   */
  private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
      ForegroundRecorder.recordIfForeground(activity)
      eventListeners.forEach { listener -> listener.onCreate(activity) }
    }

    override fun onActivityDestroyed(activity: Activity) {
      ForegroundRecorder.recordIfForeground(activity)
      eventListeners.forEach { listener -> listener.onDestroy(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
      ForegroundRecorder.recordIfForeground(activity)
      eventListeners.forEach { listener -> listener.onPause(activity) }
      listeners.forEach { listener -> listener.onBackground(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
      ForegroundRecorder.recordIfForeground(activity)
      current = activity
      eventListeners.forEach { listener -> listener.onResume(activity) }
      listeners.forEach { listener -> listener.onForeground(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
      ForegroundRecorder.recordIfForeground(activity)
      current = activity
      eventListeners.forEach { listener -> listener.onStart(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
      ForegroundRecorder.recordIfForeground(activity)
      // Only clear current when the stopping activity is still the one held: going from A to B, B
      // starts and resumes before A stops, so clearing unconditionally would drop B.
      if (current == activity) {
        current = null
      }

      eventListeners.forEach { listener -> listener.onStop(activity) }
    }
  }

  @JvmStatic
  fun addListener(listener: EventListener) {
    eventListeners.add(listener)
  }

  @JvmStatic
  fun removeListener(listener: EventListener) {
    eventListeners.remove(listener)
  }

  @JvmStatic
  @Deprecated(
    message = "Use ProcessLifecycle.isForeground instead",
    replaceWith = ReplaceWith("ProcessLifecycle.isForeground"),
  )
  fun isForeground(): Boolean {
    return ProcessLifecycle.isForeground()
  }

  @JvmStatic
  fun addListener(
    listener: Listener,
    notifyImmediately: Boolean = false,
  ) {
    listeners.add(listener)
    // The else binds to the inner if: in the background onBackground gets current, which may be
    // null; in the foreground onForeground runs only when current is non-null.
    if (notifyImmediately) if (!isForeground()) listener.onBackground(current)
    else current?.let(listener::onForeground)
  }

  @JvmStatic
  fun removeListener(listener: Listener) {
    listeners.remove(listener)
  }

  @JvmStatic
  var current by WeakReferenceDelegate<Activity>()
    private set
  private val listeners = mutableSetOf<Listener>()

  internal fun initialize(app: Application) {
    // set() succeeds only once, so repeated or concurrent calls register the callbacks a single
    // time.
    if (!initialized.set()) return
    app.registerActivityLifecycleCallbacks(lifecycleCallbacks)
  }

  internal fun initialize(context: Context) {
    // Seeds current when initialization comes from an Activity before any callback has set one.
    if (current == null && context is Activity) {
      current = context
    }

    // Requires the application context to be an Application; otherwise the cast throws
    // ClassCastException.
    initialize(context.applicationContext as Application)
  }

  @Deprecated(message = "Deprecated interface")
  interface Listener {
    fun onBackground(activity: Activity?) {
    }

    fun onForeground(activity: Activity) {
    }
  }

  abstract class EventListener {
    open fun onCreate(activity: Activity?) {
    }

    open fun onDestroy(activity: Activity) {
    }

    open fun onPause(activity: Activity) {
    }

    open fun onResume(activity: Activity) {
    }

    open fun onStart(activity: Activity) {
    }

    open fun onStop(activity: Activity) {
    }
  }
}
