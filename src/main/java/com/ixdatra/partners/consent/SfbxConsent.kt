package com.ixdatra.partners.consent

import android.content.Context
import com.ixdatra.consent.sfbx.SfbxConsentReader

/** SFBX vendors that must all be consented. */
class SfbxConsent(val requiredVendors: Array<String>) {
    fun isGranted(context: Context) =
        requiredVendors.all { SfbxConsentReader.isVendorConsented(context, it) == true }
}
