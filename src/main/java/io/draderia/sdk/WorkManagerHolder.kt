package io.draderia.sdk

import android.content.Context
import androidx.work.WorkManager

internal object WorkManagerHolder {
    /** The app's WorkManager, or null (logged) when the app has not initialized one. */
    fun getWorkManager(context: Context): WorkManager? =
        runCatching { WorkManager.getInstance(context.applicationContext) }
            .onFailure { DraderiaLog.w("WorkManagerHolder: WorkManager unavailable", it) }
            .getOrNull()
}
