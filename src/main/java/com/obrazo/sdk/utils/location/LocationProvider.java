/*
 * Keeps the latest fix from up to three sources (passive, GPS and fused) and answers getLocation
 * with the newest of them. start checks location permission, then spawns a thread with its own
 * looper that registers the sources enabled in the config. The callbacks write volatile fields
 * that any thread can read. stopUpdates removes all listeners and quits that looper, ending the
 * thread. Calling start with a config unequal to the stored one restarts everything.
 */
package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;


public class LocationProvider {
    private final FusedLocationClient fusedClient;
    private final LegacyLocationClient legacyClient;
    private final LocationPermissionChecker permissionChecker;

    /**
     * Written on callback threads and read by getLocation, hence volatile. Fixes are kept after
     * stopUpdates, so getLocation still returns them.
     */
    private volatile Location passiveLocation;
    private volatile Location gpsLocation;
    private volatile Location fusedLocation;

    private LocationProviderConfig config;
    private boolean started;
    /**
     * Set on the location thread and read by stopUpdates on the caller's thread.
     */
    private volatile Looper looper;

    public LocationProvider(Context context) {
        fusedClient = new FusedLocationClient(context);
        legacyClient = new LegacyLocationClient(context);
        permissionChecker = new LocationPermissionChecker(context);
    }

    /**
     * Compares fixes by getTime(), and a tie keeps the earlier source in passive, GPS, fused
     * order. For example, passive at 1000, GPS at 2000 and fused at 2000 gives the GPS fix.
     * Returns null when no source has reported.
     */
    public Location getLocation() {
        Location best = passiveLocation;
        best = newer(best, gpsLocation);
        best = newer(best, fusedLocation);
        return best;
    }

    private static Location newer(Location current, Location candidate) {
        if (candidate == null) {
            return current;
        }
        // A candidate must be strictly newer to replace current, so equal times keep current.
        if (current == null || candidate.getTime() > current.getTime()) {
            return candidate;
        }
        return current;
    }

    public void stopUpdates() {
        legacyClient.stopUpdates();
        fusedClient.stopLocationUpdates();
        // The field is read into a local once, because it can change on another thread between the
        // check and quit.
        final Looper oldLooper = looper;
        if (oldLooper != null) {
            oldLooper.quit();
            looper = null;
        }
    }

    public void start(final LocationProviderConfig config) {
        // Relies on LocationProviderConfig.equals; an equal config is passed over here and then
        // ignored by the started check.
        if (this.config != null && !this.config.equals(config)) {
            stopUpdates();
            started = false;
        }

        if (started) {
            return;
        }

        // Without permission, started stays false, so a later start call can try again.
        if (!permissionChecker.hasLocationPermission()) {
            return;
        }

        started = true;
        this.config = config;
        // The loop has a thread of its own, which ends when stopUpdates quits its looper; a pool
        // thread would keep the quit looper, and Looper.prepare refuses a second one.
        new Thread(() -> runLocationLoop(config), "obrazo-location").start();
    }

    // Runs on its own thread, whose looper delivers the location callbacks.
    private String runLocationLoop(final LocationProviderConfig config) {
        // Gives the thread a looper, so the clients' Looper.myLooper() calls are not null.
        Looper.prepare();
        // Stored before any request is made, so stopUpdates can quit the looper once registration
        // has begun.
        looper = Looper.myLooper();
        // Each enabled source gets its own callback class, which stores fixes into that source's
        // field.
        if (config.passiveEnabled) {
            final LocationCallback locationCallback = new PassiveLocationCallback(this);
            legacyClient.requestPassiveUpdates(
                    config.passiveMinTime,
                    config.passiveMinDistance,
                    locationCallback
            );
        }
        if (config.gpsEnabled) {
            final LocationCallback locationCallback = new GpsLocationCallback(this);
            legacyClient.requestGpsUpdates(
                    config.gpsMinTime,
                    config.gpsMinDistance,
                    locationCallback
            );
        }
        if (config.fusedEnabled) {
            final LocationCallback locationCallback = new FusedLocationCallback(this);
            fusedClient.requestLocationUpdates(
                    config.fusedMinTime,
                    config.fusedMinDistance,
                    config.fusedFastInterval,
                    locationCallback
            );
        }
        // Blocks here dispatching location callbacks until stopUpdates quits this looper.
        Looper.loop();
        return null;
    }

    /**
     * Each of the three callback classes writes one field through a static setter and holds the
     * provider explicitly, which is what lets them be static nested classes.
     */
    private static class PassiveLocationCallback implements LocationCallback {
        private final LocationProvider locationProvider;

        private PassiveLocationCallback(LocationProvider locationProvider) {
            this.locationProvider = locationProvider;
        }

        @Override
        public void onLocationReceived(Location location) {
            setPassiveLocation(locationProvider, location);
        }
    }

    private static class GpsLocationCallback implements LocationCallback {
        private final LocationProvider locationProvider;

        private GpsLocationCallback(LocationProvider locationProvider) {
            this.locationProvider = locationProvider;
        }

        @Override
        public void onLocationReceived(Location location) {
            setGpsLocation(locationProvider, location);
        }
    }

    private static class FusedLocationCallback implements LocationCallback {
        private final LocationProvider locationProvider;

        private FusedLocationCallback(LocationProvider locationProvider) {
            this.locationProvider = locationProvider;
        }

        @Override
        public void onLocationReceived(Location location) {
            setFusedLocation(locationProvider, location);
        }
    }

    private static void setPassiveLocation(LocationProvider locationProvider, Location location) {
        locationProvider.passiveLocation = location;
    }

    private static void setGpsLocation(LocationProvider locationProvider, Location location) {
        locationProvider.gpsLocation = location;
    }

    private static void setFusedLocation(LocationProvider locationProvider, Location location) {
        locationProvider.fusedLocation = location;
    }
}
