package io.draderia.sdk

import android.app.ActivityManager
import android.content.Context

internal object ProcessUtils {
    /**
     * Returns the [ActivityManager.RunningAppProcessInfo] for the current process,
     * or null if it cannot be determined.
     */
    fun getCurrentProcessInfo(context: Context): ActivityManager.RunningAppProcessInfo? {
        // The current process is found by matching its pid against the running process list. The
        // list itself may be null.
        val pid = android.os.Process.myPid()
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                ?: return null
        return activityManager.runningAppProcesses?.firstOrNull { it.pid == pid }
    }

    /**
     * Returns true if the current process is the main process of the host app.
     * Also returns true when the current process cannot be determined.
     */
    fun isMainProcess(context: Context): Boolean {
        // When the process cannot be identified, it is treated as the main process.
        val processInfo = getCurrentProcessInfo(context) ?: return true
        return isMainProcess(processInfo, context)
    }

    // True for the app's own process, or when the process name is unknown
    fun isMainProcess(
        info: ActivityManager.RunningAppProcessInfo,
        context: Context,
    ): Boolean {
        val processName = info.processName
        // An empty name counts as unknown, the same as null.
        return processName.isNullOrEmpty() || processName == context.packageName
    }
}
