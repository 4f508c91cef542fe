/*
 * Pairs a location snapshot with an elapsed time in milliseconds.
 */
package sdk.network

import sdk.data.model.location.LocationSnapshot

data class LocationState(
    val snapshot: LocationSnapshot,
    val elapsedMillis: Long
)
