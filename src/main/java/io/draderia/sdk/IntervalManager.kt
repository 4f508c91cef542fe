/*
 * Throttles speed tests by storing the last run's wall-clock time in private shared preferences;
 * call isIntervalElapsed before a run and recordRun after it.
 */
package io.draderia.sdk

import android.content.Context
import androidx.core.content.edit

internal object IntervalManager {
    private const val TTL_MS = 60_000L

    internal fun isIntervalElapsed(context: Context): Boolean {
        val prefs = context.getSharedPreferences("io.draderia.sdk", Context.MODE_PRIVATE)
        val lastRun = prefs.getLong("speedtest_last_run", 0)
        // With no stored run, lastRun is 0 and the check passes; if the clock moves backwards,
        // elapsed goes negative and the check blocks.
        val elapsed = System.currentTimeMillis() - lastRun

        if (elapsed < TTL_MS) {
            DraderiaLog.d("IntervalManager: interval not reached (${elapsed}ms)")
            return false
        }

        return true
    }

    internal fun recordRun(context: Context) {
        val prefs = context.getSharedPreferences("io.draderia.sdk", Context.MODE_PRIVATE)

        prefs.edit {
            putLong("speedtest_last_run", System.currentTimeMillis())
        }
    }
}
