package com.ixdatra.adapters.p3crowd

import com.ixdatra.consent.iab.models.TcfPurpose
import com.ixdatra.partners.consent.TcfConsent
import com.ixdatra.partners.models.AdapterConsent

/**
 * P3Crowd needs the TCF purposes that the other adapters need.
 */
object CrowdConsent : AdapterConsent(
    tcf = TcfConsent(
        arrayOf(
            TcfPurpose.STORE_INFORMATION,
            TcfPurpose.MARKET_RESEARCH,
            TcfPurpose.DEVELOP_AND_IMPROVE_PRODUCTS,
        )
    )
)
