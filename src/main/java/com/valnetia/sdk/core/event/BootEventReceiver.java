/*
 * Routes system broadcasts to SDK handlers: boot completion and location-provider changes go to a
 * BootHandler made for this broadcast, and the geofence action goes to the shared GeofenceHandler.
 */
package com.valnetia.sdk.core.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.valnetia.sdk.core.BootHandler;
import com.valnetia.sdk.core.GeofenceHandler;

import java.util.Objects;

public class BootEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent intent) {
        try {
            // Built before the switch even for the geofence action, which does not use it.
            BootHandler handler = new BootHandler(c);

            // A null action throws inside the try block and is logged. Actions not listed here
            // are ignored.
            switch (Objects.requireNonNull(intent.getAction())) {
                case Intent.ACTION_BOOT_COMPLETED:
                    handler.onBootCompleted();
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    handler.onProvidersChanged();
                    break;
                case "dev.roam.sdk.RoamReceiver.GEOFENCE":
                    GeofenceHandler.getInstance(c).handleGeofenceIntent(intent);
                    break;
            }
        } catch (Exception e) {
            // Exceptions, including the null-action case, are logged and not rethrown out of
            // onReceive.
            Log.e("BootEventReceiver", "Failed to handle broadcast", e);
        }
    }
}
