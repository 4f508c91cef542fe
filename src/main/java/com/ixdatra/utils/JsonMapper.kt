package com.ixdatra.utils

import com.ixdatra.internal.extensions.gson
import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * Single location for serializing and deserializing JSON with Gson.
 */
object JsonMapper {
    fun <T : Any> fromJson(json: String, clazz: KClass<T>): T {
        return fromJson(json, clazz.java)
    }

    fun toJsonOrNull(o: Any?, type: Type?): String? {
        if (o != null) {
            return toJson(o, type)
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> fromJson(json: String, type: Type): T {
        return gson().fromJson(json, type) as T
    }

    fun <T : Any> fromMap(map: Map<*, *>, clazz: KClass<T>): T {
        // Goes through a JSON string, so map keys must match the target's serialized field names.
        val json = toJson(map, Map::class)
        return fromJson(json, clazz)
    }

    fun toJson(obj: Any, clazz: KClass<*>): String {
        // javaObjectType maps primitives to their boxed class, e.g. Int to Integer.
        return toJson(obj, clazz.javaObjectType)
    }

    /**
     * Uses the runtime class of [obj] when no [type] is given.
     */
    fun toJson(obj: Any, type: Type? = null): String {
        return gson().toJson(obj, type ?: obj::class.java)
    }
}
