package io.draderia.sdk

import com.google.gson.annotations.SerializedName
import java.util.Date

/** A location fix as LocationMapper reads it; what the fix does not carry is null. */
data class DeviceLocation(
    @SerializedName("accuracy") val accuracy: Float?,
    @SerializedName("ageMillis") val ageMillis: Long?,
    @SerializedName("altitude") val altitude: Double?,
    @SerializedName("bearing") val bearing: Float?,
    @SerializedName("isMock") val isMock: Boolean,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("provider") val provider: String?,
    @SerializedName("speed") val speed: Float?,
    @SerializedName("timestamp") val timestamp: Date,
    @SerializedName("verticalAccuracy") val verticalAccuracy: Float?,
)
