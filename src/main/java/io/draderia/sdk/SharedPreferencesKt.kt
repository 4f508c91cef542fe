/*
 * Extensions that store strings and JSON objects in SharedPreferences: getOrPutString creates and
 * saves a value on first read, while putObject and getObject convert through JsonSerializer2 and
 * turn conversion errors into null.
 */
package io.draderia.sdk

import android.content.SharedPreferences
import java.lang.reflect.Type
import kotlin.reflect.KClass

fun SharedPreferences.getOrPutString(key: String, defaultValue: () -> String): String =
    getString(key, null) ?: defaultValue().also { value ->
        val editor = edit()
        editor.putString(key, value)
        // apply writes to disk in the background, so the value is returned before it is persisted.
        editor.apply()
    }

fun SharedPreferences.Editor.putObject(
    key: String,
    value: Any?,
    clazz: KClass<*>,
) = putObject(key, value, clazz.java)

fun SharedPreferences.Editor.putObject(
    key: String,
    value: Any?,
    type: Type,
): SharedPreferences.Editor {
    val json = runCatching { JsonSerializer2.toJsonOrNull(value, type) }
        .onFailure { error -> DraderiaLog.e("SharedPreferences: failed to convert object to JSON", error) }
        .getOrNull()
    // After a failed conversion json is null, and a null string removes the key.
    return putString(key, json)
}

fun SharedPreferences.getObject(
    key: String,
    clazz: KClass<*>,
) = getObject(key, clazz.java)

fun SharedPreferences.getObject(
    key: String,
    type: Type,
): Any? = runCatching {
    // Gives null for a missing key and for JSON that fails to parse.
    getString(key, null)?.let { JsonSerializer2.fromJson<Any>(it, type) }
}.getOrNull()
