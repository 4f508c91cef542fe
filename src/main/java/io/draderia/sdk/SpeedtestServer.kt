package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** A speed-test server from the config: pinged at host, downloaded from and uploaded to by URL. */
data class SpeedtestServer(
    @SerializedName("id") val id: String,
    @SerializedName("host") val host: String,
    @SerializedName("downloadUrl") val downloadUrl: String,
    @SerializedName("uploadUrl") val uploadUrl: String,
)
