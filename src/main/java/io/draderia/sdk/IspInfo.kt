package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/**
 * Holds autonomous system and organization information for the client's ISP.
 */
data class IspInfo(
    /** The autonomous system number. */
    @SerializedName("asn") val asn: Long? = null,
    /** The organization name of the ISP. */
    @SerializedName("org") val org: String? = null
)
