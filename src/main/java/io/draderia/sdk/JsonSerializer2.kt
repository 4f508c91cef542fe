/*
 * Thin wrappers that parse and serialize through the shared GsonProvider instance.
 */
package io.draderia.sdk

import java.lang.reflect.Type

object JsonSerializer2 {
    fun <T> fromJson(json: String, type: Type): T? {
        return GsonProvider.gson.fromJson(json, type)
    }

    fun <T : Any> toJsonOrNull(target: T?, type: Type?): String? =
        target?.let { toJson(it, type) }

    fun <T : Any> toJson(target: T, type: Type?): String {
        // Without an explicit type the runtime class is used, so Gson sees no generic arguments.
        val resolvedType = type ?: target.javaClass
        return GsonProvider.gson.toJson(target, resolvedType)
    }
}
