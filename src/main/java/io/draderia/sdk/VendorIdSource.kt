package io.draderia.sdk

import android.content.Context
import io.draderia.sdk.identifier.IdentifierType

/** The last resort: the SDK's install id (preferences io.draderia.sdk, key uuid). */
object VendorIdSource : IdentifierSource {
    override suspend fun fetchIdentifier(context: Context): DeviceIdentifier =
        DeviceIdentifier(
            value = context.getSharedPreferences("io.draderia.sdk", Context.MODE_PRIVATE)
                .getOrPutString("uuid") { UuidHelper.generateUuid() },
            source = IdentifierType.VENDOR,
        )
}
