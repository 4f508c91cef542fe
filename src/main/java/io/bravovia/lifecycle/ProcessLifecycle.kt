/*
 * Reports whether the whole process is in the foreground using the androidx ProcessLifecycleOwner,
 * and passes its start and stop events on to registered Listener objects. initialize runs once: it
 * stores the application context, queues a.a_3.b for after Bravovia initialization, and attaches
 * the observer. Each later start or stop calls a.a_3.a with that context before notifying
 * listeners.
 */
package io.bravovia.lifecycle

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import io.bravovia.Bravovia
import io.bravovia.atomic.AtomicFlag
import io.bravovia.lifecycle.api.a
import kotlin.jvm.JvmStatic

object ProcessLifecycle {
  private val initialized = AtomicFlag()
  private val listeners = mutableSetOf<Listener>()
  private val lifecycle: Lifecycle
    get() = ProcessLifecycleOwner.get().lifecycle
  /**
   * With androidx Lifecycle, an observer added while the process is already started receives
   * ON_START at once, so listeners can be notified during initialize.
   */
  private val lifecycleObserver = object : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
      context?.let { context ->
        a.a_3.a(context)
      }

      listeners.forEach { listener -> listener.onForeground() }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
      context?.let { context ->
        a.a_3.a(context)
      }

      listeners.forEach { listener -> listener.onBackground() }
    }
  }
  private var context: Context? = null

  @JvmStatic
  @JvmOverloads
  fun addListener(
    listener: Listener,
    notifyImmediately: Boolean = false,
  ) {
    listeners.add(listener)
    if (!notifyImmediately) return

    // STARTED or RESUMED counts as foreground; for example, with notifyImmediately true and the
    // app in the background, only onBackground is called.
    if (isForeground()) {
      listener.onForeground()
    } else {
      listener.onBackground()
    }
  }

  @JvmStatic
  fun isForeground(): Boolean {
    return lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
  }

  @JvmStatic
  fun removeListener(listener: Listener) {
    listeners.remove(listener)
  }

  internal fun initialize(context: Context) {
    if (!initialized.set()) return
    this.context = context.applicationContext

    // a.a_3.b runs only once Bravovia reports that initialization is done.
    Bravovia.waitForInitialization {
      a.a_3.b(context)
    }

    lifecycle.addObserver(lifecycleObserver)
  }

  abstract class Listener {
    open fun onBackground() {
    }

    open fun onForeground() {
    }
  }
}
