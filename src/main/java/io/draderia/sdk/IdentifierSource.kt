package io.draderia.sdk

import android.content.Context

/** One way to read a device identifier; null or an exception means it has none to give. */
interface IdentifierSource {
    suspend fun fetchIdentifier(context: Context): DeviceIdentifier?
}
