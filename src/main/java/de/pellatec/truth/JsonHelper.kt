package de.pellatec.truth

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Lenient Gson reads: text that does not parse, or an element of another kind, gives null. */
object JsonHelper {
    @JvmStatic
    fun parseJsonObject(json: String): JsonObject? = parse(json)?.let(::asJsonObject)

    @JvmStatic
    fun parseArray(json: String): JsonArray? = parse(json)?.let(::asJsonArray)

    /** The member's value; an absent member and JSON null both give null. */
    @JvmStatic
    fun getMember(json: JsonObject, name: String): JsonElement? = json.get(name)?.takeUnless { it.isJsonNull }

    @JvmStatic
    fun asJsonObject(element: JsonElement): JsonObject? = if (element.isJsonObject) element.asJsonObject else null

    @JvmStatic
    fun asJsonArray(element: JsonElement): JsonArray? = if (element.isJsonArray) element.asJsonArray else null

    private fun parse(json: String): JsonElement? = runCatching { JsonParser.parseString(json) }.getOrNull()
}
