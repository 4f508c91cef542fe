/*
 * Registers GeoTruth as a consent-gated partner adapter, where start and stop call GeoTruth's
 * enable and disable and suspend until each completes.
 */
package io.bravovia.adapters.geotruth

import android.content.Context
import de.pellatec.truth.external.GeoTruth
import io.bravovia.partners.ConsentPartnerAdapter

internal class GeoTruthAdapter : ConsentPartnerAdapter(
    id = "geotruth",
    name = "GeoTruth",
    version = "2.1.1.0"
) {
    override val consentConfig = GeoTruthConsent

    override suspend fun onStart(context: Context) = GeoTruth.enable().await()
    override suspend fun onStop(context: Context) = GeoTruth.disable().await()
}
