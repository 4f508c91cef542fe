/*
 * Wraps the Google Play services fused location provider and feeds its locations into a
 * LocationCallback of this package. One request delivers three things to the same callback: the
 * cached last location, a single current fix, and then continuous updates. stopLocationUpdates
 * cancels only the continuous updates.
 */
package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

public class FusedLocationClient {
    private final FusedLocationProviderClient fusedClient;

    /**
     * Held so stopLocationUpdates can remove the continuous request; it is null when none is
     * active.
     */
    private com.google.android.gms.location.LocationCallback locationCallback;

    public FusedLocationClient(Context context) {
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public void stopLocationUpdates() {
        if (locationCallback != null) {
            fusedClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
    }

    /**
     * minTime is the wanted update interval in ms, fastInterval is the shortest accepted interval,
     * and minDistance is the metres of movement needed between updates. An exception during setup,
     * such as a SecurityException without location permission, is swallowed, and nothing after the
     * throw point is registered.
     */
    public void requestLocationUpdates(long minTime, float minDistance, long fastInterval, LocationCallback callback) {
        try {
            fusedClient.getLastLocation()
                    .addOnSuccessListener(lastLocation -> {
                        notifyLastLocation(callback, (android.location.Location) lastLocation);
                    });
            // A one-off fix at balanced power with no cancellation token. It yields null when no
            // fix can be had, which notifyCurrentLocation filters out.
            fusedClient.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, null)
                    .addOnSuccessListener(currentLocation -> {
                        notifyCurrentLocation(callback, (android.location.Location) currentLocation);
                    });

            LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, minTime)
                    .setMinUpdateIntervalMillis(fastInterval)
                    .setMinUpdateDistanceMeters(minDistance)
                    .build();
            locationCallback = new com.google.android.gms.location.LocationCallback() {
                @Override
                public void onLocationResult(@NonNull LocationResult result) {
                    // Only the newest location of a batched result is passed on.
                    final Location locationValue = result.getLastLocation();
                    if (locationValue != null) {
                        callback.onLocationReceived(locationValue);
                    }
                    super.onLocationResult(result);
                }
            };
            // Updates arrive on the calling thread's looper, which is why the caller must run on a
            // thread that has one.
            fusedClient.requestLocationUpdates(request, locationCallback, Looper.myLooper());
        } catch (Exception e) {
        }
    }

    /**
     * A null location means nothing is cached, and the callback is not called.
     */
    private static void notifyLastLocation(LocationCallback callback, android.location.Location location) {
        if (location != null) {
            callback.onLocationReceived(location);
        }
    }

    private static void notifyCurrentLocation(LocationCallback callback, android.location.Location location) {
        if (location != null) {
            callback.onLocationReceived(location);
        }
    }
}
