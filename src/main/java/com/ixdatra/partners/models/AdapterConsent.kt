package com.ixdatra.partners.models

import android.content.Context
import com.ixdatra.consent.ConsentManager
import com.ixdatra.consent.iab.extensions.toTcfString
import com.ixdatra.consent.sfbx.SfbxConsentReader
import com.ixdatra.partners.consent.SfbxConsent
import com.ixdatra.partners.consent.TcfConsent

/**
 * The consent an adapter needs: the TCF purposes when an IAB string is stored, the SFBX vendors
 * when that CMP is present, else the user's consent to collect personal data.
 */
open class AdapterConsent(val sfbx: SfbxConsent? = null, val tcf: TcfConsent? = null) {
    fun isGranted(context: Context): Boolean {
        val consent = ConsentManager.get(context) ?: return false
        val tcfString = consent.toTcfString()
        if (tcf != null && tcfString != null) return tcf.isGranted(tcfString)
        if (sfbx != null && SfbxConsentReader.isSdkAvailable) return sfbx.isGranted(context)
        return consent.canCollectPersonalData(context)
    }
}
