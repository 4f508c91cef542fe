/*
 * Carries optional speed test thread settings; each field is nullable and defaults to null.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

data class SpeedtestThreadsConfig(
    @SerializedName("initial") val initial: Int? = null,
    @SerializedName("max") val max: Int? = null,
    @SerializedName("scaleAt") val scaleAt: Long? = null,
    @SerializedName("scaleMaxAt") val scaleMaxAt: Long? = null
)
