package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** The Wi-Fi link the device is connected to. */
data class WifiInfo2(
    @SerializedName("frequency") val frequency: Int?,
    @SerializedName("linkSpeed") val linkSpeed: Int?,
    @SerializedName("rssi") val rssi: Int?,
)
