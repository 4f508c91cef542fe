/*
 * Converts between JSON text and arbitrary objects by reflection over instance fields. Reading
 * runs fromJson, then fromJsonObject, which builds an instance with createInstance and sends each
 * matching field through convertFieldValue and fromJsonValue, recursing into fromJsonObject for
 * nested objects. Writing runs toJsonString, then toJsonValue, which recurses over collections,
 * arrays, maps and field values. getSerializableFields picks the same fields in both directions,
 * and createPlaceholderInstance supplies zero or null wherever a value is needed without data.
 */
package sdk.network

import java.io.ObjectStreamClass
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import org.json.JSONArray
import org.json.JSONObject

object JsonConverter {

    fun <T> fromJson(json: String, clazz: Class<T>): T {
        val trimmed = json.trim()
        // require throws IllegalArgumentException for a top-level array, and malformed text makes
        // the JSONObject constructor throw.
        require(!trimmed.startsWith("[")) { "JSON is an array; use fromJsonList." }
        return fromJsonObject(JSONObject(trimmed), clazz)
    }

    private fun <T> fromJsonObject(jsonObject: JSONObject, clazz: Class<T>): T {
        val instance = createInstance(clazz)
        val fields = getSerializableFields(clazz)

        for (field in fields) {
            // Keys absent from the JSON leave the field as createInstance produced it, so missing
            // data keeps constructor defaults or placeholder values.
            if (jsonObject.has(field.name)) {
                field.isAccessible = true
                val value = jsonObject.get(field.name)
                try {
                    field.set(instance, convertFieldValue(value, field))
                } catch (_: Exception) {
                    // One bad field must not fail the whole parse.
                }
            }
        }
        return instance
    }

    /**
     * A null input reaches this point as JSONObject.NULL, whose toString is null, and a string is
     * quoted and escaped as a JSON string literal.
     */
    fun toJsonString(obj: Any?): String = when (val value = toJsonValue(obj)) {
        is JSONObject -> value.toString()
        is JSONArray -> value.toString()
        is String -> JSONObject.quote(value)
        null -> "null"
        else -> value.toString()
    }

    private fun toJsonValue(obj: Any?): Any {
        if (obj == null) return JSONObject.NULL
        return when (obj) {
            is String, is Number, is Boolean -> obj
            is Enum<*> -> obj.name
            is Collection<*> -> JSONArray().also { a -> obj.forEach { a.put(toJsonValue(it)) } }
            is Array<*> -> JSONArray().also { a -> obj.forEach { a.put(toJsonValue(it)) } }
            is Map<*, *> -> JSONObject().also { m -> obj.forEach { (k, v) -> m.put("$k", toJsonValue(v)) } }
            else -> JSONObject().also { m ->
                getSerializableFields(obj.javaClass).forEach { field ->
                    field.isAccessible = true
                    try {
                        // Null field values are left out of the object rather than written as
                        // null.
                        field.get(obj)?.let { m.put(field.name, toJsonValue(it)) }
                    } catch (_: Exception) {
                        // Skip a field we cannot read rather than failing the whole object.
                    }
                }
            }
        }
    }

    private fun <T> createInstance(clazz: Class<T>): T {
        // Kotlin object singleton
        try {
            // An object singleton is returned as is, so fromJson into an object type writes its
            // fields onto the shared instance.
            val instanceField = clazz.getDeclaredField("INSTANCE")
            if (Modifier.isStatic(instanceField.modifiers) && Modifier.isFinal(instanceField.modifiers)) {
                instanceField.isAccessible = true
                @Suppress("UNCHECKED_CAST")
                return instanceField.get(null) as T
            }
        } catch (_: Exception) {
            // Not a singleton.
        }

        // Plain instantiation needs a no-arg ("empty") constructor. Reflection can
        // bypass the accessibility check but not an absent constructor, so a class
        // without one fails here with NoSuchMethodException.
        try {
            // getDeclaredConstructor also finds a private no-arg constructor, and running it
            // applies the class's own initializers and default values.
            val constructor = clazz.getDeclaredConstructor()
            constructor.isAccessible = true
            return constructor.newInstance()
        } catch (_: Exception) {
            // No usable no-arg constructor.
        }

        // Allocate through ObjectStreamClass without running the class's constructor.
        try {
            val objectStreamClass = ObjectStreamClass::class.java
            val getConstructorId = objectStreamClass.getDeclaredMethod("getConstructorId", Class::class.java)
            getConstructorId.isAccessible = true
            // The id passed is Object's constructor id, so no constructor of clazz runs, and every
            // field, even a non-null Kotlin property, stays at its JVM default of null, zero or
            // false until the JSON fills it.
            val constructorId = getConstructorId.invoke(null, Any::class.java) as Long

            val newInstance = objectStreamClass.getDeclaredMethod("newInstance", Class::class.java, java.lang.Long.TYPE)
            newInstance.isAccessible = true

            @Suppress("UNCHECKED_CAST")
            return newInstance.invoke(null, clazz, constructorId) as T
        } catch (_: Exception) {
            // Not available on this runtime.
        }

        // Last resort: any constructor, preferring the most-parameterized (most
        // specific for Kotlin data/regular classes), with placeholder args.
        try {
            // Class.constructors lists only public constructors. Each argument comes from
            // createPlaceholderInstance, and a constructor that rejects those values throws, which
            // is rethrown below with the class name.
            val constructor = clazz.constructors.maxByOrNull { it.parameterCount }
                ?: throw RuntimeException("No constructor found for ${clazz.name}")
            constructor.isAccessible = true

            val args = arrayOfNulls<Any>(constructor.parameterCount)
            val paramTypes = constructor.parameterTypes
            for (i in paramTypes.indices) {
                args[i] = createPlaceholderInstance(paramTypes[i])
            }

            @Suppress("UNCHECKED_CAST")
            return constructor.newInstance(*args) as T
        } catch (e: Exception) {
            throw RuntimeException("Could not instantiate ${clazz.name}", e)
        }
    }

    /**
     * Never throws. It gives false or zero for Boolean, Int, Long, Float and Double primitives,
     * and null for other primitives and for anything it cannot build.
     */
    private fun createPlaceholderInstance(clazz: Class<*>): Any? {
        if (clazz.isPrimitive) {
            return when (clazz) {
                Boolean::class.javaPrimitiveType -> false
                Int::class.javaPrimitiveType -> 0
                Long::class.javaPrimitiveType -> 0L
                Float::class.javaPrimitiveType -> 0.0f
                Double::class.javaPrimitiveType -> 0.0
                else -> null
            }
        }

        // These types are never constructed here, and the caller receives null for them.
        if (clazz == String::class.java ||
            clazz.isEnum ||
            clazz.isArray ||
            Collection::class.java.isAssignableFrom(clazz) ||
            Map::class.java.isAssignableFrom(clazz)) {
            return null
        }

        // Same fallbacks as createInstance, but return null on failure
        try {
            // Unlike createInstance, there is no singleton check and no any-constructor step, so
            // nothing here recurses into further placeholders.
            val constructor = clazz.getDeclaredConstructor()
            constructor.isAccessible = true
            return constructor.newInstance()
        } catch (_: Exception) {}

        try {
            val objectStreamClass = ObjectStreamClass::class.java
            val getConstructorId = objectStreamClass.getDeclaredMethod("getConstructorId", Class::class.java)
            getConstructorId.isAccessible = true
            val constructorId = getConstructorId.invoke(null, Any::class.java) as Long

            val newInstance = objectStreamClass.getDeclaredMethod("newInstance", Class::class.java, java.lang.Long.TYPE)
            newInstance.isAccessible = true

            return newInstance.invoke(null, clazz, constructorId)
        } catch (_: Exception) {}

        return null
    }

    private fun getSerializableFields(clazz: Class<*>): List<Field> {
        var current: Class<*>? = clazz
        val allFields = mutableListOf<Field>()
        while (current != null && current != Any::class.java) {
            allFields.addAll(current.declaredFields)
            current = current.superclass
        }
        // Names containing $, such as this$0 or name$delegate, are dropped, and so are static
        // fields. Transient fields are not excluded.
        return allFields.filter {
            !it.name.contains("$") && !Modifier.isStatic(it.modifiers)
        }
    }

    private fun convertFieldValue(value: Any?, field: Field): Any? {
        val targetType = field.type

        // JSON null gives a zero value for a primitive field, so field.set does not fail on null.
        if (value == JSONObject.NULL) {
            return if (targetType.isPrimitive) createPlaceholderInstance(targetType) else null
        }

        if (Collection::class.java.isAssignableFrom(targetType) && value is JSONArray) {
            // The element type comes from the first type argument only when that argument is a
            // plain class. A wildcard or nested generic falls back to Any, which leaves nested
            // JSONObjects unconverted.
            val elementType = try {
                val genericType = field.genericType as? java.lang.reflect.ParameterizedType
                genericType?.actualTypeArguments?.get(0) as? Class<*> ?: Any::class.java
            } catch (_: Exception) { Any::class.java }

            val list = mutableListOf<Any?>()
            for (i in 0 until value.length()) {
                list.add(fromJsonValue(value.get(i), elementType))
            }
            // The result is always a list, so for a field whose type cannot hold one, such as a
            // Set, field.set throws and fromJsonObject keeps the old value.
            return list
        }

        // Array field specifically (e.g. Array<String>)
        if (targetType.isArray && value is JSONArray) {
            val componentType = targetType.componentType
            val array = java.lang.reflect.Array.newInstance(componentType, value.length())
            for (i in 0 until value.length()) {
                java.lang.reflect.Array.set(array, i, fromJsonValue(value.get(i), componentType))
            }
            return array
        }

        // Map field
        if (Map::class.java.isAssignableFrom(targetType) && value is JSONObject) {
            val pt = try {
                field.genericType as? java.lang.reflect.ParameterizedType
            } catch (_: Exception) { null }
            val keyType = pt?.actualTypeArguments?.get(0) as? Class<*> ?: String::class.java
            val valueType = pt?.actualTypeArguments?.get(1) as? Class<*> ?: Any::class.java

            val map = linkedMapOf<Any?, Any?>()
            val keys = value.keys()
            while (keys.hasNext()) {
                val jsonKey = keys.next()
                // JSON keys are strings, so other key types are parsed. For Map<Int, X>, key "5"
                // becomes 5 and "a" becomes 0, and keys that convert to equal values overwrite
                // earlier entries in the insertion-ordered map.
                val typedKey = if (keyType == String::class.java) jsonKey else fromJsonValue(jsonKey, keyType)
                map[typedKey] = fromJsonValue(value.get(jsonKey), valueType)
            }
            return map
        }

        return fromJsonValue(value, targetType)
    }

    private fun fromJsonValue(value: Any?, targetType: Class<*>): Any? {
        if (value == null || value == JSONObject.NULL) {
            return if (targetType.isPrimitive) createPlaceholderInstance(targetType) else null
        }

        if (targetType.isEnum) {
            // Enum values match by exact constant name, and an unknown name gives null.
            return targetType.enumConstants?.firstOrNull { (it as Enum<*>).name == value.toString() }
        }

        if (targetType == Int::class.javaPrimitiveType || targetType == Int::class.javaObjectType) {
            // Numbers are truncated and strings are parsed, so 3.7 gives 3, "12" gives 12 and
            // "abc" gives 0. The Long, Double and Float branches follow the same pattern.
            return (value as? Number)?.toInt() ?: value.toString().toIntOrNull() ?: 0
        }
        if (targetType == Long::class.javaPrimitiveType || targetType == Long::class.javaObjectType) {
            return (value as? Number)?.toLong() ?: value.toString().toLongOrNull() ?: 0L
        }
        if (targetType == Double::class.javaPrimitiveType || targetType == Double::class.javaObjectType) {
            return (value as? Number)?.toDouble() ?: value.toString().toDoubleOrNull() ?: 0.0
        }
        if (targetType == Float::class.javaPrimitiveType || targetType == Float::class.javaObjectType) {
            return (value as? Number)?.toFloat() ?: value.toString().toFloatOrNull() ?: 0f
        }
        if (targetType == Boolean::class.javaPrimitiveType || targetType == Boolean::class.javaObjectType) {
            // A non-boolean value counts as true only when its text is "true" in any letter case,
            // so the number 1 gives false.
            return (value as? Boolean) ?: value.toString().toBoolean()
        }
        if (targetType == String::class.java) {
            // Any value is accepted, so a nested object or array is stored as its JSON text.
            return value.toString()
        }

        // A JSONArray for a target that is not a collection/array becomes a plain list.
        if (value is JSONArray) {
            val list = mutableListOf<Any?>()
            for (i in 0 until value.length()) {
                // Elements use Any as their target, so they stay as raw org.json values such as
                // JSONObject.
                list.add(fromJsonValue(value.get(i), Any::class.java))
            }
            return list
        }

        // Map and Any targets are excluded, so they keep the JSONObject itself through the
        // fallback below.
        if (!targetType.isPrimitive && value is JSONObject && targetType != Any::class.java && !Map::class.java.isAssignableFrom(targetType)) {
            return fromJsonObject(value, targetType)
        }

        // Fallback for types like Any or unknown Map types
        return value
    }
}
