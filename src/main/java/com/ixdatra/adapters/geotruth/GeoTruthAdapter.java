/*
 * Partner adapter for GeoTruth, registered with an id, display name and version. Start and stop
 * suspend on GeoTruth.enable() and disable(), and consent rules come from the shared
 * GeoTruthConsent instance.
 */
package com.ixdatra.adapters.geotruth;

import android.content.Context;

import com.ixdatra.partners.ConsentPartnerAdapter;
import de.pellatec.truth.external.GeoTruth;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

/** @noinspection unused*/
public final class GeoTruthAdapter extends ConsentPartnerAdapter {

	private final GeoTruthConsent consentConfig = GeoTruthConsent.INSTANCE;

	public GeoTruthAdapter() {
		super("geotruth", "GeoTruth", "2.1.1.0");
	}

	@Override
	protected Object onStart(Context context, Continuation<? super Unit> continuation) {
		// Returns whatever await gives, which may be the coroutine suspension marker rather than a
		// finished result.
		return GeoTruth.enable().await(continuation);
	}

	@Override
	protected Object onStop(Context context, Continuation<? super Unit> continuation) {
		return GeoTruth.disable().await(continuation);
	}

	@Override
	protected GeoTruthConsent getConsentConfig() {
		return consentConfig;
	}
}
