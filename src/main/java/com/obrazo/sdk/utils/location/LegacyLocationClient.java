/*
 * Requests raw location updates from the platform LocationManager for the GPS and passive
 * providers. Each provider has its own listener that forwards every location to a
 * LocationCallback. stopUpdates removes whichever listeners are set. Every method returns at once
 * when no LocationManager service exists.
 */
package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

public class LegacyLocationClient {
    private final LocationManager locationManager;

    private LocationListener passiveListener;
    private LocationListener gpsListener;

    public LegacyLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The fields are cleared after removal, so a second stopUpdates call removes nothing.
     */
    public void stopUpdates() {
        if (locationManager != null) {
            if (passiveListener != null) {
                locationManager.removeUpdates(passiveListener);
                passiveListener = null;
            }
            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
                gpsListener = null;
            }
        }
    }

    public void requestGpsUpdates(long minTime, float minDistance, LocationCallback callback) {
        if (locationManager == null) {
            return;
        }

        // The listener is stored before the provider check, so stopUpdates clears it whether or
        // not it was registered.
        gpsListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                callback.onLocationReceived(location);
            }
        };

        // A disabled provider means no updates from this call, and the request is not retried if
        // the provider is enabled later.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Locations are delivered on the calling thread's looper.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    minTime,
                    minDistance,
                    gpsListener,
                    Looper.myLooper()
            );
        }
    }

    /**
     * The passive provider only reports fixes that other apps or services request, so it starts no
     * location hardware of its own.
     */
    public void requestPassiveUpdates(long minTime, float minDistance, LocationCallback callback) {
        if (locationManager == null) {
            return;
        }

        passiveListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                callback.onLocationReceived(location);
            }
        };

        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER,
                    minTime,
                    minDistance,
                    passiveListener,
                    Looper.myLooper()
            );
        }
    }
}
