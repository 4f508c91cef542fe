package de.zenrevan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnSuccessListener;

import de.sellemex.data.impl.DeviceConstants;
import de.sellemex.data.impl.DeviceState;
import de.sellemex.data.impl.LocationSample;

/**
 * Turns fused-client locations into samples and ends an active geofence when fixes keep missing.
 */
public final class FusedGpsState extends LocationSampler {

    private static final String TAG = "NCsysStateDevGpsFused";

    public Location lastLocation;
    /**
     * The last-location task may deliver null, which leaves lastLocation unchanged.
     */
    public final OnSuccessListener lastLocationCallback = new OnSuccessListener() {
        @Override
        public void onSuccess(Object locationObj) {
            onLastLocation((Location)locationObj);
        }
        public void onLastLocation(Location location) {
            if (location != null) {
                Logger.debugFormat(TAG, "Last Loc: %s", location);
                if (!location.equals(lastLocation)) {
                    lastLocation = location;
                }
            }
        }
    };
    public boolean requested;

    /**
     * Returns null when collectLocations gives nothing; the cached last location is passed in as a
     * fallback.
     */
    public final LocationSample readLocation(long detailTime) {

        Location location = collectLocations(detailTime, lastLocation) ;

        if( location==null)
            return null ;

        TrackingController.get().updateLocation(location);

        final LocationSample.LocationSource source;
        // Any provider name other than gps or network, including fused, counts as FUSED.
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            source = LocationSample.LocationSource.GPS ;
        } else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
            source = LocationSample.LocationSource.NET;
        } else {
            source = LocationSample.LocationSource.FUSED;
        }

        // Stored as float in the sample; near 100 degrees a float steps by about 0.0000076
        // degrees, under a metre.
        final double longi = location.getLongitude();
        final double lati = location.getLatitude();
        if (!TrackingController.get().isSampling() && TrackingController.get().isGeofenceEnabled()) {
            updateGeofence(location);
        }
        // isMock exists only from API 31, so older releases use isFromMockProvider.
        boolean mock = BuildFlags.sdk31
                       ? location.isMock()
                       : location.isFromMockProvider();
        LocationSample sample = new LocationSample(
                source,
                location.getTime(),
                (float) longi,
                (float) lati,
                altitudeOf(location),
                speedOf(location),
                speedAccuracyOf(location),
                accuracyOf(location),
                verticalAccuracyOf(location),
                bearingOf(location),
                mock
        );
        return sample;
    }

    @Override
    public void start() {
        // Runs every time, even when the request below is skipped.
        super.start();

        // nothing to do without a fused client, when already requested, or without any location permission
        if (fusedClient == null || (isAnyPermitted() && requested) ||
                (ContextCompat.checkSelfPermission(DeviceServices.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(DeviceServices.getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return ;
        }

        fusedClient.requestLocationUpdates(locationRequest, pendingIntent) ;
        // Set only after the call returns, so a request that throws is tried again on the next
        // sample.
        requested = true;
    }

    @Override
    public void stop() {
        // Without any permission, super.stop() is skipped as well.
        if (!isAnyPermitted()) {
            return;
        }
        if (fusedClient!=null && requested) {
            fusedClient.removeLocationUpdates(pendingIntent);
            requested = false ;
        }
        super.stop();
    }

    @Override
    public void stAddSample(SampleSink pw, DeviceState ds) {
        if (!requested) {
            start();
        }

        if (!isAnyPermitted()) {
            return;
        }

        final LocationSample sample;
        // Without a fused client the parent class produces the sample.
        if (fusedClient==null) {
            super.stAddSample(pw, ds);
            return;
        } else {
            sample = readLocation(ds.getTime());
        }
        if( sample==null ) {
            // no location available
            if (this.localGeofenceActive) {
                if (this.localGeofence != null) {
                    this.localGeofenceActive=false;
                    TrackingController.get().setGeofence(this.localGeofence.getId() + "_Local_NoLoc");
                }
            }

            // The geofence is only exited after two missing samples in a row; a single gap only
            // sets the flag.
            if (this.activeGeofence!=null && GeofenceController.INSTANCE.isJobRunning()) {
                if (this.lastSampleMissing) {
                    GeofenceController.INSTANCE.stopSampling();
                    TrackingController.get().trigger(-1L, DeviceConstants.TaskTrigger.GEOFENCE_EXIT);
                    TrackingController.get().clearGeofence();
                }
            }
            this.lastSampleMissing = true;
            return ;
        }
        this.lastSampleMissing =false;

        pw.addSample(ds, sample) ;

    }

    @Override
    public void stPrepare() {
        super.stPrepare();
        if (this.fusedClient!=null) {
            // Asynchronous: the result reaches lastLocation later and serves the next
            // readLocation.
            fusedClient.getLastLocation().addOnSuccessListener(this.lastLocationCallback);
        }
    }
}
