/*
 * Reads a bundle value as a String, using the typed serializable lookup on API 33 and later or
 * plain get below, and yields null for non-string values or failing reads.
 */
package com.ixdatra.internal.extensions

import android.os.Build
import android.os.Bundle
import java.io.Serializable

@Suppress("DEPRECATION")
internal fun Bundle.getStringCompat(key: String) =
    runCatching {
        val value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializable(key, Serializable::class.java)
        } else {
            get(key)
        }
        value as? String
    }.getOrNull()
