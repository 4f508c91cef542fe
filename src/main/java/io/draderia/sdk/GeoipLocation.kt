/*
 * Location fields of a GeoIP response as Gson reads them; every field is nullable and defaults to
 * null, so keys absent from the JSON stay null.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

data class GeoipLocation(
    @SerializedName("city") val city: String? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("postalCode") val postalCode: String? = null,
    @SerializedName("region") val region: String? = null,
    @SerializedName("regionCode") val regionCode: String? = null,
    @SerializedName("timezone") val timezone: String? = null,
)
