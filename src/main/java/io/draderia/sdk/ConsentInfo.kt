/*
 * Carries the two consent strings; Gson names each after its own property.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

data class ConsentInfo(
    @SerializedName("tcString")
    val tcString: String?,
    @SerializedName("uspString")
    val uspString: String?,
)
