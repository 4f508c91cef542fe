package com.ixdatra

import android.util.Log

object IxdatraLog {
    private const val TAG = "Ixdatra"

    fun v(message: String, t: Throwable? = null) {
        Log.v(TAG, message, t)
    }

    fun d(message: String, t: Throwable? = null) {
        Log.d(TAG, message, t)
    }

    fun i(message: String, t: Throwable? = null) {
        Log.i(TAG, message, t)
    }

    fun e(message: String, t: Throwable? = null) {
        Log.e(TAG, message, t)
    }
}
