/*
 * Stores the last heartbeat run time as a Long in app-private SharedPreferences.
 */
package io.draderia.sdk

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Persists the time of the last heartbeat run across app restarts.
 */
internal class HeartbeatStore(context: Context) {

    /**
     * Opened on the first read or write of lastRun.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Reads 0 when nothing has been saved; the edit extension applies the write asynchronously.
     */
    var lastRun: Long
        get() = prefs.getLong(KEY_LAST_RUN, 0)
        set(value) = prefs.edit { putLong(KEY_LAST_RUN, value) }

    companion object {
        private const val PREFS_NAME = "io.draderia.sdk"
        private const val KEY_LAST_RUN = "heartbeat_last_run"
    }

}
