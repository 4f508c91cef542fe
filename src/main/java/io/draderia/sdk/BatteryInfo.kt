package io.draderia.sdk

import com.google.gson.annotations.SerializedName

data class BatteryInfo(
    @SerializedName("status") val status: BatteryStatus,
    @SerializedName("level") val level: Int,
    @SerializedName("pluggedType") val pluggedType: ConnectionType?,
    @SerializedName("temperature") val temperature: Int?,
) {
    /**
     * Written out by hand; it gives the same text as the generated one.
     */
    override fun toString(): String = "BatteryInfo(" +
            "status=" + status +
            ", level=" + level +
            ", pluggedType=" + pluggedType +
            ", temperature=" + temperature +
            ")"
}
