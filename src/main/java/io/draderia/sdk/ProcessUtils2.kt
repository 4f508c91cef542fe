package io.draderia.sdk

import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context

object ProcessUtils2 {
    // True for the app's own process, or when the process name is unknown
    fun isMainProcess(
        info: RunningAppProcessInfo,
        context: Context,
    ): Boolean {
        val processName = info.processName
        // An empty name counts as unknown, the same as null.
        return processName.isNullOrEmpty() || processName == context.packageName
    }
}
