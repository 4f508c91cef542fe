/*
 * Records a foreground event by launching an API call on a background scope that uses the IO
 * dispatcher and a supervisor job. recordIfForeground checks ProcessLifecycle first and only then
 * calls recordEvent. recordEvent reads the asset key and calls require on the shared flag before
 * launching, and a throw from either step makes it return false. A failure inside the launched
 * call goes to the exception handler, which logs it and resets that same flag.
 */
package com.ixdatra.lifecycle.api

import android.content.Context
import com.ixdatra.Settings
import com.ixdatra.IxdatraLog
import com.ixdatra.api.ApiServiceHolder
import com.ixdatra.api.factories.RequestFactory
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.lifecycle.ProcessLifecycle
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

public object ForegroundRecorder {

    private val scope: CoroutineScope by lazy { createScope() }
    private var flag: AtomicFlag = AtomicFlag()

    public fun getFlag(): AtomicFlag {
        return flag
    }

    private fun createScope(): CoroutineScope {
        // SupervisorJob keeps one failed request from cancelling the scope, so later launches
        // still run.
        return CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    @Synchronized
    public fun recordEvent(context: Context): Boolean {
        val push = runCatching {
            val assetKey = Settings.requireAssetKey(context)
            flag.require()
            scope.launch(exceptionHandler) {
                val request = RequestFactory.buildRequest(context, assetKey)
                ApiServiceHolder.getService().recordForeground(request)
            }
        }
        // True only means the request was launched. A later failure of the API call is handled by
        // exceptionHandler and is not reported here.
        return push.isSuccess
    }

    public fun recordIfForeground(context: Context): Boolean {
        val process = ProcessLifecycle.isForeground()
        return if (process) {
            recordEvent(context)
        } else {
            false
        }
    }

    // Logs a failed recording and resets the flag.
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            IxdatraLog.d("Failed to record foreground event", exception)
            flag.reset()
        }
    }
}
