package com.ixdatra.adapters.netcheck

import com.ixdatra.consent.iab.models.TcfPurpose
import com.ixdatra.partners.consent.SfbxConsent
import com.ixdatra.partners.consent.TcfConsent

/**
 * Netcheck needs the TCF purposes that the other adapters need. Its SFBX vendor ids are not known
 * here, so without a TCF string the consent manager's own answer decides.
 */
@JvmField
val sfbx: SfbxConsent? = null

@JvmField
val tcf = TcfConsent(
    arrayOf(
        TcfPurpose.STORE_INFORMATION,
        TcfPurpose.MARKET_RESEARCH,
        TcfPurpose.DEVELOP_AND_IMPROVE_PRODUCTS,
    )
)
