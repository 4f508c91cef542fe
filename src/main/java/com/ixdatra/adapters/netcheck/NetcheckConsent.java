/*
 * Single shared consent config for Netcheck that combines the SFBX vendor settings and the TCF
 * purpose settings from NetcheckConsentKt.
 */
package com.ixdatra.adapters.netcheck;

import com.ixdatra.partners.models.AdapterConsent;

/** @noinspection unused*/
public final class NetcheckConsent extends AdapterConsent {

	public static final NetcheckConsent INSTANCE = new NetcheckConsent();

    private NetcheckConsent() {
        super(NetcheckConsentKt.sfbx, NetcheckConsentKt.tcf);
    }

}
