/*
 * Lists the TCF purposes GeoTruth needs; JvmName fixes the generated class name that Java callers
 * see.
 */
@file:JvmName("GeoTruthConsentKt")

package io.bravovia.adapters.geotruth

import io.bravovia.consent.iab.models.TcfPurpose
import io.bravovia.partners.consent.TcfConsent

internal val tcf = TcfConsent(
    requiredPurposes = arrayOf(
        TcfPurpose.STORE_INFORMATION,
        TcfPurpose.MARKET_RESEARCH,
        TcfPurpose.DEVELOP_AND_IMPROVE_PRODUCTS,
    )
)
