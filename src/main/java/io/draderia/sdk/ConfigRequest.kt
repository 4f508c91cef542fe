package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** Body of POST v1/config: who asks, with the same names and values as in DataRecord. */
data class ConfigRequest(
    @SerializedName("appId") val appId: String,
    @SerializedName("installId") val installId: String,
    @SerializedName("platform") val platform: String = "android",
    @SerializedName("sdkVersion") val sdkVersion: String = "1.1.0",
)
