/*
 * Connects platform LocationListener callbacks to a LocationCollector. Each location fix is passed
 * to submitLocation, and status changes and provider enable or disable events are ignored.
 */
package sdk.network

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import sdk.network.repository.collectors.location.LocationCollector

class LocationListenerAdapter(
    private val locationSink: LocationCollector
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        locationSink.submitLocation(location)
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) = Unit
    override fun onProviderEnabled(provider: String) = Unit
    override fun onProviderDisabled(provider: String) = Unit
}
