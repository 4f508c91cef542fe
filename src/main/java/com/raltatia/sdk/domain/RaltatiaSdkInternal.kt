/*
 * Drives the internal engine by packing an ExecutionType into a Bundle and dispatching it through
 * JobSchedulerTaskExecutorService, or as a service started from a TaskSdkService intent, chosen
 * each time by u4.H().h(). initialiseInternal takes one of two paths: when isAppProcess holds, it
 * sends INITIALISE_SDK with the key and registers lifecycle observers; otherwise, when p0.c is
 * true, it queues a one-time TUz5 task on u4.L() that calls back serviceLocatorInitialised. That
 * callback goes through startDataCollection, which sends INITIALISE_TASKS only when isSdkEnabled
 * is true. Each dispatch first gives u4 the Application if u4.a is null.
 */
package com.raltatia.sdk.domain

import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.lifecycle.ProcessLifecycleOwner

import com.raltatia.TUc6
import com.raltatia.TUz5
import com.raltatia.p0
import com.raltatia.sdk.data.task.ExecutionType
import com.raltatia.sdk.data.task.JobSchedulerTaskExecutorService
import com.raltatia.sdk.data.task.TaskSdkService
import com.raltatia.u4
import com.raltatia.ue
import com.raltatia.ve

import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean

object RaltatiaSdkInternal {

    /**
     * Set by the first caller that reaches the p0.c branch and never reset, so TUz5 is queued at
     * most once per process.
     */
    private val _isInitialised = AtomicBoolean(false)

    private const val TAG = "RaltatiaSdkInternal"

    fun initialiseInternal(context: Context, apiConfigSecret: String) {
        val localApplication = context.applicationContext as Application
        val injector = u4.also {
            if (it.a == null) {
                it.a = localApplication
            }
        }

        // Returns without doing anything when u4.z0().a() is false, before either branch is
        // considered.
        if (!injector.z0().a()) return

        // isAppProcess is true when z0().c() equals z0().b(); otherwise control falls through to
        // the p0.c check.
        if (isAppProcess()) {
            injector.l()
            val bundle = Bundle()
            TUc6.a(bundle, ExecutionType.INITIALISE_SDK)
            // API_KEY carries apiConfigSecret to the INITIALISE_SDK task in the same bundle as its
            // execution type.
            bundle.putString("API_KEY", apiConfigSecret)
            val applicationContext: Application = context.applicationContext as Application
            if (injector.a == null) {
                injector.a = applicationContext
            }
            if (injector.H().h()) {
                JobSchedulerTaskExecutorService.a.a(context, bundle)
            } else {
                context.startService(
                    TaskSdkService.a.a(context, bundle)
                )
            }
            // Lifecycle observers are registered only on this path, after the initialise request
            // has been dispatched.
            registerAppLifecycleOwner(injector.d())
        } else if (p0.c(context)) {
            // compareAndSet so only the first caller starts the initialisation
            if (_isInitialised.compareAndSet(false, true)) {
                // The lock on u4 is held only while the task is handed to L();
                // serviceLocatorInitialised is called from inside TUz5, not here.
                synchronized(injector) {
                    injector
                        .L()
                        .execute(
                            TUz5(
                                injector,
                                apiConfigSecret
                            ) { serviceLocatorInitialised(context) }
                        )
                }
            }
        }
    }

    private fun registerAppLifecycleOwner(applicationLifecycleListener: ApplicationLifecycleListener) {
        try {
            // ve and ue each wrap the same ProcessLifecycleOwner and listener and are both passed
            // to u4.b0().a; any Error thrown here is caught, so initialisation continues.
            val processLifecycleOwner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
            u4.also {
                it.b0().a(ve(
                    processLifecycleOwner,
                    applicationLifecycleListener
                ))
                it.b0().a(ue(
                    processLifecycleOwner,
                    applicationLifecycleListener
                ))
            }
        } catch (e: Error) {
            e.localizedMessage
        }
    }

    private fun unregisterAppLifecycleOwner(applicationLifecycleListener: ApplicationLifecycleListener) {
        try {
            val processLifecycleOwner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
            u4.b0().a(ve(
                processLifecycleOwner,
                applicationLifecycleListener
            ))
        } catch (e: Error) {
            e.localizedMessage
        }
    }

    /**
     * Called back from the TUz5 task: it starts collection only if p0.b(context) is true, and then
     * calls u4.y0().d() in either case.
     */
    internal fun serviceLocatorInitialised(context: Context) {
        Objects.toString(context)
        if (p0.b(context)) {
            startDataCollection(context)
        }
        val injector = u4
        injector.y0().d()
    }

    /**
     * Sends STOP_MONITORING without the isSdkEnabled check that startDataCollection makes.
     */
    fun stopDataCollection(context: Context) {
        u4.l()
        val bundle = Bundle()
        TUc6.a(bundle, ExecutionType.STOP_MONITORING)
        val applicationContext = context.applicationContext as Application
        if (u4.a == null) {
            u4.a = applicationContext
        }
        if (u4.H().h()) {
            JobSchedulerTaskExecutorService.a.a(context, bundle)
        } else {
            context.startService(TaskSdkService.a.a(context, bundle))
        }
        unregisterAppLifecycleOwner(u4.d())
    }

    fun isAppProcess(): Boolean {
        val globalParams = u4.z0()
        return globalParams.c() == globalParams.b()
    }

    fun isSdkEnabled(): Boolean {
        val configs = u4.p()
        return configs.c()
    }

    /**
     * Does nothing when u4.p().c() is false; otherwise it sends INITIALISE_TASKS with no other
     * keys in the bundle.
     */
    fun startDataCollection(context: Context) {
        if (isSdkEnabled()) {
            u4.l()
            val bundle = Bundle()
            TUc6.a(bundle, ExecutionType.INITIALISE_TASKS)
            val applicationContext: Application = context.applicationContext as Application
            if (u4.a == null) {
                u4.a = applicationContext
            }
            if (u4.H().h()) {
                JobSchedulerTaskExecutorService.a.a(context, bundle)
            } else {
                context.startService(TaskSdkService.a.a(context, bundle))
            }
        }
    }
}
