package de.garrotec.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import de.sellemex.data.impl.DeviceConstants;
import de.zenrevan.GeofenceController;
import de.zenrevan.Logger;
import de.zenrevan.TrackingController;

import java.util.List;

/**
 * Receives the geofence transitions registered by GeofenceHelper. Entering or dwelling names the
 * zone in the samples and starts the zone's sampling job; leaving ends both. Each transition also
 * triggers a sample of its own kind.
 */
public class LocationServiceReceiver extends BroadcastReceiver {

    private static final String TAG = "NCsysStateDevGeofence";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TrackingController.isInitialized() || !TrackingController.get().isGeofenceEnabled()) {
            return;
        }
        final GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null) {
            return;
        }
        if (event.hasError()) {
            Logger.debug(TAG, "geofence error: " + GeofenceStatusCodes.getStatusCodeString(event.getErrorCode()));
            return;
        }
        final List<Geofence> fences = event.getTriggeringGeofences();
        final String id = fences == null || fences.isEmpty() ? null : fences.get(0).getRequestId();
        final TrackingController controller = TrackingController.get();

        switch (event.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                Logger.debug(TAG, "enter " + id);
                controller.setGeofence(id);
                controller.trigger(-1L, DeviceConstants.TaskTrigger.GEOFENCE_ENTRY);
                GeofenceController.INSTANCE.startSampling();
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                Logger.debug(TAG, "dwell " + id);
                controller.setGeofence(id);
                controller.trigger(-1L, DeviceConstants.TaskTrigger.GEOFENCE_DWELL);
                GeofenceController.INSTANCE.startSampling();
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                Logger.debug(TAG, "exit " + id);
                GeofenceController.INSTANCE.stopSampling();
                controller.trigger(-1L, DeviceConstants.TaskTrigger.GEOFENCE_EXIT);
                controller.clearGeofence();
                break;
            default:
                break;
        }
    }
}
