package com.ixdatra.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.ixdatra.internal.extensions.isCurrentProcess

internal object CurrentProcessFinder {

    /**
     * Find the running process whose pid is the current one (Process.myPid())
     *
     * @return the [ActivityManager.RunningAppProcessInfo] for the current process, or `null` if
     * it can't be found
     */
    internal fun findCurrentProcessInfo(context: Context): ActivityManager.RunningAppProcessInfo? {
        val pid = Process.myPid()
        val systemService = context.getSystemService(Context.ACTIVITY_SERVICE)
        // runningAppProcesses can be null or leave this pid out. Both give null.
        return (systemService as? ActivityManager)?.runningAppProcesses?.firstOrNull { info -> info.pid == pid }
    }

    /**
     * @return `true` if no info is found for the current process or [isCurrentProcess] holds for it
     */
    internal fun isMainProcess(context: Context): Boolean {
        // An unknown process counts as the main one, so a failed lookup never blocks main-process
        // work.
        return findCurrentProcessInfo(context)?.isCurrentProcess(context) ?: true
    }
}
