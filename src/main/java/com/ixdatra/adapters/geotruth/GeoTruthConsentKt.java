package com.ixdatra.adapters.geotruth;

import com.ixdatra.consent.iab.models.TcfPurpose;
import com.ixdatra.partners.consent.TcfConsent;

/**
 * Mask 6 is 2 + 4, bits 1 and 2, so the second and third arguments default.
 */
public final class GeoTruthConsentKt {
    // The second and third parameters take their default values.
    static final TcfConsent tcf = new TcfConsent(
            new TcfPurpose[]{
                    TcfPurpose.STORE_INFORMATION,
                    TcfPurpose.MARKET_RESEARCH,
                    TcfPurpose.DEVELOP_AND_IMPROVE_PRODUCTS
            },
            null, null, 6, null
    );
}
