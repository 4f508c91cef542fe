package com.ixdatra.partners.consent

import com.ixdatra.consent.iab.models.TcfPurpose
import com.ixdatra.consent.iab.models.TcfString

/** TCF purposes that must all be consented. */
class TcfConsent(val requiredPurposes: Array<TcfPurpose>) {
    fun isGranted(tcfString: TcfString) = requiredPurposes.all { tcfString.isPurposeConsented(it) }
}
