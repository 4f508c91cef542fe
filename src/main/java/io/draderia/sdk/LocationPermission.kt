package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** Whether the host app holds the fine location permission. */
data class LocationPermission(
    @SerializedName("isFine") val isFine: Boolean,
)
