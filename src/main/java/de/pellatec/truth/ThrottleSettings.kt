package de.pellatec.truth

/**
 * How often the SDK samples, fetches places and reports, and which locations it takes.
 *
 * @property sampleIntervalMs time between two location samples.
 * @property locationTimeoutMs longest wait for one location.
 * @property locationMaxAgeMs oldest cached or last-known location a sample takes as it is.
 * @property locationPriority Play services priority of a location request (102: balanced).
 * @property maxAccuracyMeters least precise location that is resolved to a place.
 * @property fetchIntervalMs shortest time between two place fetches (GeoApi.fetchGeo).
 * @property placeMaxAgeMs age up to which a stored place counts as fresh and is not fetched again.
 * @property reportIntervalMs time after which a report goes out even if nothing changed.
 */
data class ThrottleSettings(
    val sampleIntervalMs: Long,
    val locationTimeoutMs: Long,
    val locationMaxAgeMs: Long,
    val locationPriority: Int,
    val maxAccuracyMeters: Float,
    val fetchIntervalMs: Long,
    val placeMaxAgeMs: Long,
    val reportIntervalMs: Long,
) : Payload {
    companion object {
        private const val MINUTE = 60_000L
        private const val HOUR = 60 * MINUTE

        @JvmStatic
        fun defaults() = ThrottleSettings(
            sampleIntervalMs = 15 * MINUTE,
            locationTimeoutMs = 30_000L,
            locationMaxAgeMs = 10 * MINUTE,
            locationPriority = 102,
            maxAccuracyMeters = 1_000f,
            fetchIntervalMs = HOUR,
            placeMaxAgeMs = 30 * 24 * HOUR,
            reportIntervalMs = 24 * HOUR,
        )
    }
}
