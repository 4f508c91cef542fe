/*
 * Converts an Android Location into DeviceLocation. Each reading the Location may lack becomes
 * null instead of a default value, and the mock-detection and vertical-accuracy APIs are chosen by
 * SDK level.
 */
package io.draderia.sdk

import android.location.Location
import android.os.Build
import android.os.SystemClock
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Mapper to transform Android Location into device location data.
 */
internal object LocationMapper {
    /**
     * Transforms Android Location into device location data.
     */
    fun toLocationData(location: Location): DeviceLocation {
        return DeviceLocation(
            accuracy = getAccuracy(location),
            ageMillis = getAgeMillis(location),
            altitude = getAltitude(location),
            bearing = getBearing(location),
            isMock = isMock(location),
            latitude = location.latitude,
            longitude = location.longitude,
            provider = location.provider,
            speed = getSpeed(location),
            timestamp = getTimestamp(location),
            verticalAccuracy = getVerticalAccuracy(location),
        )
    }

    /**
     * A null result keeps a missing accuracy estimate distinct from a real value of 0.
     */
    private fun getAccuracy(location: Location): Float? {
        return if (location.hasAccuracy()) location.accuracy else null
    }

    private fun getAltitude(location: Location): Double? {
        return if (location.hasAltitude()) location.altitude else null
    }

    private fun getAgeMillis(location: Location): Long? {
        // Both values are on the boot-time clock, so wall-clock changes do not affect the age; a
        // fix taken 1_500_000_000 ns ago gives 1500 ms.
        val ageNanos = SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos
        return TimeUnit.NANOSECONDS.toMillis(ageNanos)
    }

    private fun getBearing(location: Location): Float? {
        return if (location.hasBearing()) location.bearing else null
    }

    private fun isMock(location: Location): Boolean {
        // Location.isMock exists from API 31 (S); older releases only offer the deprecated
        // isFromMockProvider.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            location.isMock
        } else {
            @Suppress("DEPRECATION")
            location.isFromMockProvider
        }
    }

    private fun getSpeed(location: Location): Float? {
        return if (location.hasSpeed()) location.speed else null
    }

    private fun getTimestamp(location: Location): Date {
        // Location.time is epoch milliseconds, unlike the elapsed-realtime clock used for the age.
        return Date(location.time)
    }

    private fun getVerticalAccuracy(location: Location): Float? {
        // Vertical accuracy is only available from API 26 (O); older devices and fixes without it
        // both give null.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            null
        } else if (!location.hasVerticalAccuracy()) {
            null
        } else {
            location.verticalAccuracyMeters
        }
    }
}
