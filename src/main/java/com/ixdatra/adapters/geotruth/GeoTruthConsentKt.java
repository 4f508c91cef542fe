/*
 * Holds the TCF consent with three purposes, which GeoTruthConsent passes to its parent: storing
 * information, market research, and developing and improving products.
 */
package com.ixdatra.adapters.geotruth;

import com.ixdatra.consent.iab.models.TcfPurpose;
import com.ixdatra.partners.consent.TcfConsent;

public final class GeoTruthConsentKt {
    static final TcfConsent tcf = new TcfConsent(
            new TcfPurpose[]{
                    TcfPurpose.STORE_INFORMATION,
                    TcfPurpose.MARKET_RESEARCH,
                    TcfPurpose.DEVELOP_AND_IMPROVE_PRODUCTS
            }
    );
}
