package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/**
 * Snapshot of the host app's state.
 *
 * @property features Location permission state of the host app.
 * @property sessionDuration Session duration reported by the lifecycle observer.
 * @property state Whether the host app is in the foreground or background.
 * @property version The application's versionCode.
 * @property versionName The application's versionName.
 */
data class ClientInfo(
    @SerializedName("features")
    val features: LocationPermission?,

    @SerializedName("sessionDuration")
    val sessionDuration: Long?,

    @SerializedName("state")
    val state: AppState?,

    @SerializedName("version")
    val version: Long?,

    @SerializedName("versionName")
    val versionName: String?
)
