package com.ixdatra.consent.iab

import com.ixdatra.consent.iab.extensions.isPersonalDataAllowed
import com.ixdatra.consent.iab.models.TcfString
import com.ixdatra.consent.models.ConsentData
import com.ixdatra.consent.models.ConsentSource

/**
 * Factory for creating consent data from [TcfString] [TCString] wrappers.
 */
object IabConsentFactory {
    /**
     * Creates [ConsentData] from [TcfString]
     */
    fun fromTcfString(consent: TcfString) = ConsentData(
        date = consent.lastUpdated,
        granted = consent.isPersonalDataAllowed(),
        iabString = consent.iabString,
        source = ConsentSource.IAB
    )

    /**
     * Creates [ConsentData] from [TCString]
     */
    fun fromString(value: String) = fromTcfString(TcfString(value))
}
