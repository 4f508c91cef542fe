/*
 * Runs the P3Crowd SDK as a consent partner on Android 8.0 (API 26) and above; on older versions
 * start and stop return at once. onStart suspends until CrowdSDK.init reports success or failure
 * through its callbacks and passes that Boolean to test. onStop calls CrowdSDK.stop.
 */
package com.ixdatra.adapters.p3crowd

import android.content.Context
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import com.ixdatra.IxdatraLog
import com.ixdatra.partners.ConsentPartnerAdapter
import com.ixdatra.partners.extensions.test
import sdk.network.CrowdSDK
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CrowdAdapter : ConsentPartnerAdapter(
    id = "p3crowd",
    name = "P3Crowd",
    version = "1.2.0"
) {

    override val consentConfig = CrowdConsent

    /**
     * Turns the two init callbacks into a suspending Boolean: true on success, false on failure,
     * instead of throwing. If neither callback fires, the caller stays suspended.
     */
    private suspend fun initializeSdk(context: Context) = suspendCoroutine { continuation ->
        CrowdSDK.init(
            context.applicationContext,
            {
                IxdatraLog.v("P3Crowd SDK has been initialized successfully: $it")
                continuation.resume(true)
            },
            { exception ->
                IxdatraLog.v("P3Crowd SDK could not be initialized", exception)
                continuation.resume(false)
            }
        )
    }

    override suspend fun onStart(context: Context) {
        if (SDK_INT < VERSION_CODES.O) {
            return
        }
        test(initializeSdk(context))
    }

    override suspend fun onStop(context: Context) {
        if (SDK_INT < VERSION_CODES.O) {
            return
        }
        // Uses the same API level check as onStart, so stop is never called on versions where init
        // was skipped.
        CrowdSDK.stop(context)
    }

}
