/*
 * Builds a ConsentAsset from an asset key, consent data and the UUID returned by UuidStore.
 */
package com.ixdatra.consent.factories

import com.ixdatra.consent.models.ConsentAsset
import com.ixdatra.consent.models.ConsentData
import com.ixdatra.managers.UuidStore

object ConsentAssetFactory {
    fun createAsset(assetKey: String, consent: ConsentData) =
        ConsentAsset(assetKey, consent, UuidStore.getUuid())
}
