/*
 * Holds the allow text, deny text and message under Gson keys of the same names; required defaults
 * to true in Kotlin constructor calls.
 */
package com.ixdatra.consent.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ConsentSettings(
    @SerializedName("allowText")
    val allowText: String,
    @SerializedName("denyText")
    val denyText: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("required")
    val required: Boolean = true
)
