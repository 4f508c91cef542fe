package com.ixdatra.adapters.draderia

import com.ixdatra.consent.iab.models.TcfPurpose
import com.ixdatra.partners.consent.TcfConsent
import com.ixdatra.partners.models.AdapterConsent

/**
 * Draderia needs the TCF purposes that the other adapters need.
 */
object DraderiaConsent : AdapterConsent(
    tcf = TcfConsent(
        arrayOf(
            TcfPurpose.STORE_INFORMATION,
            TcfPurpose.MARKET_RESEARCH,
            TcfPurpose.DEVELOP_AND_IMPROVE_PRODUCTS,
        )
    )
)
