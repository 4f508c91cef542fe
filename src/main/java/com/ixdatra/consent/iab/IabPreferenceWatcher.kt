/*
 * Watches SharedPreferences for the IABTCF_TCString entry and passes its value to ConsentManager.
 * It reads once on attach, then again whenever that key changes.
 */
package com.ixdatra.consent.iab

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.ixdatra.IxdatraLog
import com.ixdatra.consent.ConsentManager
import com.ixdatra.extensions.requireNotEmpty
import com.ixdatra.preferences.PreferenceListener

/**
 * Listens for changes to the `IABTCF_TCString` consent string
 */
@SuppressLint("StaticFieldLeak")
internal object IabPreferenceWatcher : PreferenceListener() {
    /**
     * runCatching catches any exception from these steps and turns it into false, and both callers
     * ignore that result.
     */
    private fun readTcfString(preferences: SharedPreferences): Boolean =
        runCatching {
            preferences.getString("IABTCF_TCString", null).let {
                it.requireNotEmpty()

                IxdatraLog.d("Detected IAB TC string: $it")

                ConsentManager.setIabString(context, it)
            }
        }.isSuccess

    override fun onAttached(preferences: SharedPreferences) {
        super.onAttached(preferences)

        readTcfString(preferences)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // Changes to other keys, or a null key, cause no read.
        if (key == "IABTCF_TCString") {
            readTcfString(preferences)
        }
    }
}
