/*
 * Stores when the ping last ran, in epoch milliseconds, in private shared preferences, and reports
 * how long ago that was.
 */
package com.ixdatra.ping

import android.content.Context
import androidx.core.content.edit
import java.util.Date

object LastRunStore {
    fun getLastRunTime(context: Context): Long? {
        val prefs = context.getSharedPreferences("com.ixdatra", Context.MODE_PRIVATE)
        // A missing key returns the -1 default, and takeIf turns that, or any zero or negative
        // value, into null.
        return prefs.getLong("pingLastRunTime", -1)
            .takeIf { it > 0 }
    }

    fun setLastRunTime(context: Context, timeMs: Long = Date().time) {
        val prefs = context.getSharedPreferences("com.ixdatra", Context.MODE_PRIVATE)
        prefs.edit {
            putLong("pingLastRunTime", timeMs)
        }
    }

    fun elapsedSinceLastRun(context: Context): Long? {
        val lastRun = getLastRunTime(context)
            ?: return null
        return Date().time - lastRun
    }
}
