package com.ixdatra.consent.iab.models

import com.iabtcf.decoder.TCString
import com.ixdatra.consent.models.ConsentData
import java.util.Date

/**
 * A decoded IAB TC string; an invalid string throws.
 */
class TcfString(val iabString: String) {
    constructor(consent: ConsentData) : this(requireNotNull(consent.iabString))

    private val decoded: TCString = TCString.decode(iabString)

    val lastUpdated: Date get() = Date.from(decoded.lastUpdated)

    fun isPurposeConsented(purpose: TcfPurpose) = decoded.purposesConsent.contains(purpose.id)
}
