package io.draderia.sdk

import android.content.Context
import android.provider.Settings

object AirplaneModeChecker {
    /** Returns true if airplane mode is on. Returns false if we can't read it. */
    fun isAirplaneModeOn(context: Context): Boolean {
        return runCatching {
            // A missing setting falls back to 0 and reads as off.
            Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
        }.getOrElse { false }
    }
}
