/*
 * Builds Extras from pairs and reads a nested map whose values share one type.
 */
package com.ixdatra.extensions

import com.ixdatra.models.Extras

fun extrasOf(vararg pairs: Pair<String, Any?>) = Extras(data = mapOf(*pairs))

/**
 * Entries whose value is not a T are dropped; reading {a=1, b="x"} as Int gives {a=1}.
 */
inline fun <reified T> Extras.getMapWithType(key: String): Map<String, T>? {
    @Suppress("UNCHECKED_CAST")
    return getMap(key)?.mapValues {
        it.value as? T
    }?.filterValues {
        it != null
    }?.mapValues {
        it.value as T
    }
}
