/*
 * Tracks the telephony display override network type on API 31 and above by registering a
 * TelephonyCallback that writes each reported value into a volatile field, which
 * getOverrideNetworkType reads. register does nothing once registered or on older API levels.
 * reset unregisters the callback, clears the stored manager and callback, and restores
 * OVERRIDE_NETWORK_TYPE_NONE, so register can run again.
 */
package io.draderia.sdk

import android.content.Context
import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object TelephonyDisplayTracker {
    /**
     * Callbacks are delivered on this single background thread, so the field is written off the
     * caller's thread.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    @Volatile
    private var overrideNetworkType: Int = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE

    /**
     * Blocks a second registration and is set only after registration succeeds.
     */
    private var telephonyRegistered = false

    private var registeredManager: TelephonyManager? = null

    // Holds the DisplayInfoCallback; typed as Any so older API levels never load TelephonyCallback.
    private var registeredCallback: Any? = null

    fun getOverrideNetworkType(): Int {
        return overrideNetworkType
    }

    fun register(context: Context) {
        if (telephonyRegistered) {
            return
        }

        // TelephonyCallback exists only from API 31 (S), so below that the override type stays
        // NONE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return
        }

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return

        val callback = DisplayInfoCallback()
        // Any exception from registration is logged and leaves the tracker unregistered, so a
        // later register call tries again.
        val result = runCatching {
            telephonyManager.registerTelephonyCallback(executor, callback)
        }
        result.onFailure { error ->
            DraderiaLog.w("TelephonyDisplayTracker: failed to register callback", error)
        }
        if (result.isSuccess) {
            DraderiaLog.d("TelephonyDisplayTracker: started")
            registeredManager = telephonyManager
            registeredCallback = callback
            telephonyRegistered = true
        } else {
            telephonyRegistered = false
        }
    }

    /**
     * Resets tracker state.
     */
    fun reset() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val callback = registeredCallback as? TelephonyCallback
            if (callback != null) {
                registeredManager?.unregisterTelephonyCallback(callback)
            }
        }
        registeredCallback = null
        registeredManager = null
        overrideNetworkType = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE
        telephonyRegistered = false
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private class DisplayInfoCallback : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
        override fun onDisplayInfoChanged(displayInfo: TelephonyDisplayInfo) {
            overrideNetworkType = displayInfo.overrideNetworkType
            DraderiaLog.d("TelephonyDisplayTracker: overrideNetworkType=${getOverrideNetworkType()}")
        }
    }
}
