package sdk.network.data.remote.model

import androidx.annotation.Keep

/**
 * Represents the location configuration settings.
 *
 * @property maxLocationAgeMs The maximum age in milliseconds of a location. Default is 5000ms (5s).
 * @property maxAccuracyMeters The maximum allowed accuracy in meters for a location. Default is 100m.
 * @property coverageMinIntervalMs The minimum interval in milliseconds between coverage samples. Default is 1000ms (1s).
 * @property coverageMinDistanceMeters The minimum distance in meters between coverage samples. Default is 5m.
 */
@Keep
data class LocationConfig(
    val maxLocationAgeMs: Long = 5000L,
    val maxAccuracyMeters: Float = 100f,
    val coverageMinIntervalMs: Long = 1000L,
    val coverageMinDistanceMeters: Float = 5f
)
