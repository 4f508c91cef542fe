package com.ixdatra.adapters.geotruth;

import android.content.Context;

import com.ixdatra.partners.ConsentPartnerAdapter;
import de.pellatec.truth.external.a;

import kotlin.coroutines.Continuation;
import kotlin.u;

/** @noinspection unused*/
public final class GeoTruthAdapter extends ConsentPartnerAdapter {

	/**
	 * Shared singleton, so every adapter instance reports the same consent settings.
	 */
	private final GeoTruthConsent consentConfig = GeoTruthConsent.INSTANCE;

	public GeoTruthAdapter() {
		super("geotruth", "GeoTruth", "2.1.1.0");
	}

	@Override
	protected Object onStart(Context context, Continuation<? super u> continuation) {
		// The result may be Kotlin's suspended marker rather than Unit; it is passed back
		// unchanged.
		return a.b().v(continuation);
	}

	@Override
	protected Object onStop(Context context, Continuation<? super u> continuation) {
		return a.a().v(continuation);
	}

	@Override
	protected GeoTruthConsent getConsentConfig() {
		return consentConfig;
	}
}
