package com.ixdatra.adapters.draderia

import android.content.Context
import com.ixdatra.models.Extras
import com.ixdatra.partners.ConsentPartnerAdapter
import com.ixdatra.partners.extensions.test
import io.draderia.sdk.Draderia
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DraderiaAdapter :
    ConsentPartnerAdapter("draderia", "Draderia", "1.1.0.0") {
    // SDK Consent
    override val consentConfig = DraderiaConsent

    /**
     * Bridges the callback-style Draderia.initialize into a suspend call; if the callback never
     * fires, the caller stays suspended.
     */
    private suspend fun initializeSdk(context: Context): Boolean {
        // Resuming twice throws IllegalStateException, so the callback must fire only once.
        return suspendCoroutine { continuation ->
            Draderia.initialize(context) { result ->
                continuation.resume(result)
            }
        }
    }

    /**
     * Initialize the Draderia SDK
     */
    override suspend fun onInitialize(context: Context, extras: Extras) {
        // Initialize the SDK
        val success = initializeSdk(context)

        test(success)
    }

    override suspend fun onClearUserData(context: Context) {
        Draderia.clearData()
    }

    override suspend fun onStart(context: Context) {
        Draderia.start()
    }

    override suspend fun onStop(context: Context) {
        Draderia.stop()
    }
}
