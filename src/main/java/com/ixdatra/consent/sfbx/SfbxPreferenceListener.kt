package com.ixdatra.consent.sfbx

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.ixdatra.consent.ConsentManager
import com.ixdatra.preferences.PreferenceListener

@SuppressLint("StaticFieldLeak")
object SfbxPreferenceListener : PreferenceListener() {

    private val preferenceKeys = listOf(
        "SFBXTCF_ExtraVendorConsents",
        "key_state",
    )

    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
        // Only these keys hold SFBX consent state; other preference writes are ignored.
        if (key !in preferenceKeys) {
            return
        }

        // Cleared at once so reads before the delayed invalidation see fresh data.
        SfbxConsentReader.clearCache()
        scheduleInvalidate()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs on the main thread, as it is posted to the main looper.
     */
    private val invalidateRunnable = Runnable { ConsentManager.invalidate(context) }

    /**
     * Schedule a consent invalidation after a short delay. If called multiple times within
     * 500 ms, only the last call will actually fire.
     */
    private fun scheduleInvalidate() {
        mainHandler.removeCallbacks(invalidateRunnable)
        mainHandler.postDelayed(invalidateRunnable, 500L)
    }
}
