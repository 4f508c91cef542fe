package com.ixdatra.models

import com.google.gson.annotations.SerializedName

/** Free-form values: an adapter's parameters from the config, or what it reports. */
data class Extras(
    @SerializedName("data")
    val data: Map<String, Any?> = emptyMap(),
) {
    fun getString(key: String) = data[key] as? String

    @Suppress("UNCHECKED_CAST")
    fun getMap(key: String) = data[key] as? Map<String, Any?>
}
