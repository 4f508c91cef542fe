package io.draderia.sdk

import io.draderia.sdk.identifier.IdentifierType

/** A device identifier and its source. */
data class DeviceIdentifier(val value: String, val source: IdentifierType)
