package de.garrotec.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import de.zenrevan.Logger;
import de.zenrevan.TrackingController;

/**
 * Receives the fused-location updates requested by LocationSampler/FusedGpsState (action
 * ...LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES) and hands each fix to the
 * controller, which keeps the last location and starts location boosts.
 */
public class NCmqGPSBroadcast extends BroadcastReceiver {

    public static final String ACTION_PROCESS_UPDATES =
            "com.google.android.gms.location.sample.backgroundlocationupdates.LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES";

    private static final String TAG = "NCsysStateDevGpsFused";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PROCESS_UPDATES.equals(intent.getAction())) {
            return;
        }
        if (!TrackingController.isInitialized() || !LocationResult.hasResult(intent)) {
            return;
        }
        final LocationResult result = LocationResult.extractResult(intent);
        if (result == null) {
            return;
        }
        for (Location location : result.getLocations()) {
            Logger.debugFormat(TAG, "update: %s", location);
            TrackingController.get().updateLocation(location);
        }
    }
}
