package de.pellatec.truth

import com.google.android.gms.location.Granularity

/**
 * A location request: FusedLocationClientWrapper turns it into a Play services LocationRequest,
 * FusedLocationSource passes [intervalMillis], [minDistance] and [priority] to the platform
 * LocationManager.
 */
data class EncryptedPayload(
    val intervalMillis: Long,
    val minDistance: Float,
    val priority: Int,
    val minUpdateIntervalMillis: Long,
    val maxUpdateDelayMillis: Long,
    val maxUpdates: Int?,
    val durationMillis: Long?,
    val granularity: Int = Granularity.GRANULARITY_PERMISSION_LEVEL,
)
