/*
 * Supplies the GeoTruth adapter's consent rules from the TCF requirement.
 */
package io.bravovia.adapters.geotruth

import io.bravovia.partners.models.AdapterConsent

internal object GeoTruthConsent : AdapterConsent(
    tcf = tcf
)
