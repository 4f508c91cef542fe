/*
 * Gson model of a GeoIP lookup. Every field defaults to null, so a key missing from the JSON
 * leaves that field null.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

data class GeoipResult(
    @SerializedName("ip") val ip: String? = null,
    @SerializedName("isp") val isp: IspInfo? = null,
    @SerializedName("location") val location: GeoipLocation? = null
)
