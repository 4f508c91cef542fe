package io.draderia.sdk

import android.util.Log

/** The SDK's log, under the tag "Draderia". */
internal object DraderiaLog {
    private const val TAG = "Draderia"

    fun v(message: String, error: Throwable? = null) { Log.v(TAG, message, error) }

    fun d(message: String, error: Throwable? = null) { Log.d(TAG, message, error) }

    fun i(message: String, error: Throwable? = null) { Log.i(TAG, message, error) }

    fun w(message: String, error: Throwable? = null) { Log.w(TAG, message, error) }

    fun e(message: String, error: Throwable? = null) { Log.e(TAG, message, error) }
}
