/*
 * Tracks the app's current activity and whether it is in the foreground, using one set of
 * Application lifecycle callbacks. The Context overload of initialize records a passed activity as
 * current, then hands off to the Application overload, which registers the callbacks once. Start
 * and resume events set current, destroy clears it, and pause and resume push the foreground state
 * into the LiveData returned by isForeground().
 */
package io.bravovia.adapters.teragence.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import io.bravovia.kotlin.WeakReferenceDelegate
import java.util.concurrent.atomic.AtomicBoolean

object ActivityLifecycle {
    private val initialized: AtomicBoolean = AtomicBoolean(false)

    var current: Activity? by WeakReferenceDelegate()
        private set

    val isInitialized: Boolean
        get() = initialized.get()

    fun initialize(app: Application) {
        // compareAndSet lets only the first call, even across threads, register the callbacks, so
        // events are never delivered twice.
        if (initialized.compareAndSet(false, true).not()) return

        app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    private val activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
                isForeground.value = false
            }

            override fun onActivityStarted(activity: Activity) {
                current = activity
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Clear only if the destroyed activity is still current: when A is destroyed after
                // B started, current stays B.
                if (current == activity) {
                    current = null
                }
            }

            override fun onActivityResumed(activity: Activity) {
                current = activity
                isForeground.value = true
            }

            override fun onActivityStopped(activity: Activity) {
                // nothing
            }

            override fun onActivityCreated(
                activity: Activity,
                savedInstance: Bundle?
            ) {
                // nothing
            }

            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) {
                // nothing
            }
        }

    fun initialize(context: Context) {
        // Seed current, because callbacks registered now never report an activity that has already
        // started.
        if (context is Activity) {
            ActivityLifecycle.current = context
        }

        ActivityLifecycle.initialize(context.applicationContext as Application)
    }

    private val isForeground = MutableLiveData<Boolean>(false)

    fun isForeground() = isForeground
}
