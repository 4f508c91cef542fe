package com.ixdatra.consent.extensions

import android.content.Context
import com.ixdatra.consent.ConsentManager
import com.ixdatra.consent.models.ConsentData

private fun dataCollectionRequiredMessage() = "Data collection consent was required."

private fun consentRequiredMessage() = "Consent data was required."

/**
 * Require [ConsentData] or throw an [IllegalArgumentException] if consent does not exist.
 */
fun ConsentManager.requireConsentData(context: Context, lazyMessage: () -> Any = { consentRequiredMessage() }): ConsentData = get(context)
    ?: throw IllegalArgumentException(lazyMessage().toString())


/**
 * Requires consent to collect personal data in order to continue or throws an [IllegalArgumentException].
 */
fun ConsentManager.requireDataCollectionConsent(context: Context, lazyMessage: () -> Any = { dataCollectionRequiredMessage() }) {
    // lazyMessage runs only when personal data may not be collected, so building the message costs
    // nothing on the allowed path.
    if (!canCollectPersonalData(context)) {
        // Any value from lazyMessage is turned into the exception text through toString().
        throw IllegalArgumentException(lazyMessage().toString())
    }
}
