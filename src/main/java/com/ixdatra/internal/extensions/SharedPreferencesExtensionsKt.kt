package com.ixdatra.internal.extensions

import android.content.SharedPreferences
import androidx.core.content.edit
import com.ixdatra.IxdatraLog
import com.ixdatra.utils.JsonMapper
import java.lang.reflect.Type
import kotlin.reflect.KClass

// Returns a boolean if key exists, otherwise null
internal fun SharedPreferences.getBooleanOrNull(key: String, defValue: Boolean): Boolean? =
    if (contains(key)) getBoolean(key, defValue) else null

// Returns a object by key
internal fun <T> SharedPreferences.getObject(key: String, clazz: KClass<*>): T? =
    getObjectByType(key, clazz.java)

@Suppress("unused")
internal inline fun <T> SharedPreferences.getObjectByType(key: String, type: Type): T? = try {
    // A missing key gives null, and any parse failure is swallowed and also gives null.
    getString(key, null)?.let { JsonMapper.fromJson(it, type) }
} catch (throwable: Throwable) {
    null
}

// Returns a string by key, storing the default value if not found
internal inline fun SharedPreferences.getStringOrPut(key: String, defaultValueProvider: () -> String): String {
    var value = getString(key, null)
    // The provider runs only when the key is absent. Its result is written through edit's default
    // apply, so the write is asynchronous.
    if (value == null) {
        value = defaultValueProvider()
        edit { putString(key, value) }
    }
    return value
}

// Sets a boolean by key if provided, otherwise removes the key
internal fun SharedPreferences.Editor.putBooleanOrRemove(key: String, value: Boolean?): SharedPreferences.Editor =
    if (value != null) putBoolean(key, value) else remove(key)

// Sets or removes an object based on input type by key
internal fun <T> SharedPreferences.Editor.putObject(
    key: String,
    value: T,
    clazz: KClass<*>
): SharedPreferences.Editor =
    putObjectByType(key, value, clazz.java)

internal inline fun <T> SharedPreferences.Editor.putObjectByType(
    key: String,
    value: T,
    type: Type
): SharedPreferences.Editor =
    putString(
        key, try {
            // If serialization fails, null is stored, which putString treats as removing the key.
            JsonMapper.toJsonOrNull(value, type)
        } catch (throwable: Throwable) {
            IxdatraLog.e("Failed to convert object to JSON", throwable)
            null
        }
    )
