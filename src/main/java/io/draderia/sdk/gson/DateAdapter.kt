/*
 * Converts Date values to and from JSON strings in one timestamp pattern whose zone offset
 * contains a colon. Both directions share a single formatter and lock on it, since
 * SimpleDateFormat is not thread-safe.
 */
package io.draderia.sdk.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Adapter that serializes [Date] objects in ISO 8601 format. */
internal class DateAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {

    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Date? {
        val raw = json.asString ?: return null
        val fixed =
            if (raw.length > 6 && raw[raw.length - 3] == ':') {
                // Drops the colon from an offset such as +05:30, giving +0530, which the Z pattern
                // can parse.
                raw.substring(0, raw.length - 3) + raw.substring(raw.length - 2)
            } else {
                raw
            }

        return synchronized(format) { format.parse(fixed) }
    }

    override fun serialize(
        src: Date,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val formatted = synchronized(format) { format.format(src) }
        // Inserts a colon before the last two offset digits, so +0530 becomes +05:30.
        val result = formatted.substring(0, formatted.length - 2) +
            ":" +
            formatted.substring(formatted.length - 2)

        return JsonPrimitive(result)
    }
}
