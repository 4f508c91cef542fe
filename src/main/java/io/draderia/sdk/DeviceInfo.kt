package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** The device and its system. */
data class DeviceInfo(
    @SerializedName("apiLevel") val apiLevel: Int,
    @SerializedName("manufacturer") val manufacturer: String?,
    @SerializedName("model") val model: String?,
    @SerializedName("osVersion") val osVersion: String?,
)
