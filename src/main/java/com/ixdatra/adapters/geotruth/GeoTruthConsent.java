package com.ixdatra.adapters.geotruth;

import com.ixdatra.partners.models.AdapterConsent;

/** @noinspection unused*/
public final class GeoTruthConsent extends AdapterConsent {

    public static final GeoTruthConsent INSTANCE = new GeoTruthConsent();

    /**
     * No SFBX vendors: only the TCF purposes.
     */
    private GeoTruthConsent() {
        super(null, GeoTruthConsentKt.tcf);
    }

}
