package com.ixdatra.consent.iab.extensions

import com.ixdatra.consent.iab.models.TcfString
import com.ixdatra.consent.models.ConsentData

/**
 * Converts to TcfString. Returns null if consent data is invalid
 */
fun ConsentData.toTcfString() = runCatching { TcfString(this) }.getOrNull()
