package io.draderia.sdk

import com.google.gson.annotations.SerializedName

data class BatteryInfo2(
    @SerializedName("status") val status: BatteryStatus,
    @SerializedName("level") val level: Int,
    @SerializedName("pluggedType") val pluggedType: ConnectionType?,
    @SerializedName("temperature") val temperature: Int?,
) {
    /**
     * Hand-written so logs read BatteryInfo rather than the class name.
     */
    override fun toString(): String = "BatteryInfo(" +
            "status=" + status +
            ", level=" + level +
            ", pluggedType=" + pluggedType +
            ", temperature=" + temperature +
            ")"
}
