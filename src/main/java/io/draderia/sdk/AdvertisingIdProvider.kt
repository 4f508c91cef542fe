/*
 * Reads the advertising ID on Dispatchers.IO, off the caller's thread, and returns it as a
 * DeviceIdentifier tagged GOOGLE.
 */
package io.draderia.sdk

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.draderia.sdk.identifier.IdentifierType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AdvertisingIdProvider : IdentifierSource {
    override suspend fun fetchIdentifier(context: Context): DeviceIdentifier = withContext(Dispatchers.IO) {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        val id = info.id
        // Each require throws IllegalArgumentException, so an empty or all-zero ID, or limited ad
        // tracking, ends in an exception rather than a result.
        require(!id.isNullOrEmpty() && !UuidHelper.isZeroUuid(id))
        require(!info.isLimitAdTrackingEnabled)
        DeviceIdentifier(value = id, source = IdentifierType.GOOGLE)
    }
}
