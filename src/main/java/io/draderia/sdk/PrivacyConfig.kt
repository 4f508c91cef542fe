package io.draderia.sdk

import com.google.gson.annotations.SerializedName

data class PrivacyConfig(
    @SerializedName("ipv4MaskBits") val ipv4MaskBits: Int? = null,
    @SerializedName("ipv6MaskBits") val ipv6MaskBits: Int? = null,
) {
    /**
     * A null mask means no value was given.
     */
    override fun toString(): String =
        "PrivacyConfig(ipv4MaskBits=$ipv4MaskBits, ipv6MaskBits=$ipv6MaskBits)"
}
