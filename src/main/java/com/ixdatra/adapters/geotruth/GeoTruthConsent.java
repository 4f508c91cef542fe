package com.ixdatra.adapters.geotruth;

import com.ixdatra.partners.models.AdapterConsent;

/** @noinspection unused*/
public final class GeoTruthConsent extends AdapterConsent {

    public static final GeoTruthConsent INSTANCE = new GeoTruthConsent();

    /**
     * Mask 1 sets only bit 0, so just the first argument defaults.
     */
    private GeoTruthConsent() {
        // The first parameter takes its default value.
        super(null, GeoTruthConsentKt.tcf, 1, null);
    }

}
