/*
 * Stores the application context in every process, then, only in the main process and when
 * gate.tryAcquire succeeds, loads or creates a stored install id and logs it.
 */
package io.draderia.sdk

import android.content.Context

private val gate = OneShotFlag()

internal fun init(context: Context) {
    val appContext = context.applicationContext
    Draderia.context = appContext
    if (!ProcessUtils.isMainProcess(context)) return
    if (!gate.tryAcquire()) return

    val appId = context.packageName
    val uuid = context.getSharedPreferences("io.draderia.sdk", Context.MODE_PRIVATE)
        .getOrPutString("uuid") { UuidHelper.generateUuid() }

    DraderiaLog.i("Acme SDK v1.1.0 (appId = $appId, installId = $uuid)")
}
