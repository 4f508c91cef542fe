package de.pellatec.truth

/**
 * What a throttle timestamp belongs to: the geohash place fetch (GeoApi.fetchGeo) or the report
 * (GeoApi.submitReport). Each has its own last time in ThrottleStorage.
 */
enum class Priority {
    FETCH,
    REPORT,
}
