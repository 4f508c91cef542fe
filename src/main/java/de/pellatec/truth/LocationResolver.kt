package de.pellatec.truth

import android.location.Location

/** Resolves a location to its geohash place entry (GeoLocationResolver). */
interface LocationResolver {
    suspend fun resolveFromLocation(location: Location): LocationEntity?
}
