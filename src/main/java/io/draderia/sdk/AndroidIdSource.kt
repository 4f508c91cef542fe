package io.draderia.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import io.draderia.sdk.identifier.IdentifierType

object AndroidIdSource : IdentifierSource {
    @SuppressLint("HardwareIds")
    override suspend fun fetchIdentifier(context: Context): DeviceIdentifier? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() }
            ?.let { DeviceIdentifier(value = it, source = IdentifierType.ANDROID_ID) }
}
