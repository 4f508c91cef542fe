package de.zenrevan;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import de.garrotec.geo.LocationServiceReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wraps geofence registration with the Play services client. addedLocations holds zones whose
 * registration succeeded; activeLocations holds the last parsed zone list.
 */
public class GeofenceHelper extends ContextWrapper {

    public static GeofenceHelper instance;
    public final String logTag = "GeofenceHelper";
    public ArrayList<GeofenceZone> activeLocations;
    public ArrayList<GeofenceZone> addedLocations;
    public GeofencingClient geofencingClient;
    public PendingIntent pendingIntent;

    public GeofenceHelper(Context base, GeofencingClient geofencingClient) {
        super(base);
        this.geofencingClient = geofencingClient;
        addedLocations = new ArrayList<GeofenceZone>();
    }

    /**
     * The first call's context and client are kept; arguments passed on later calls are ignored.
     */
    public static GeofenceHelper getInstance(Context ctx, GeofencingClient geofencingClient) {
        if (instance == null) {
            instance = new GeofenceHelper(ctx, geofencingClient);
        }

        return instance;
    }

    /**
     * expirationTime is an absolute wall-clock time in ms, turned into a duration here. For
     * example, now + 7,200,000 gives a two-hour geofence. The loitering delay of 3,600,000 ms is
     * one hour.
     */
    public Geofence buildGeofence(String geoId, double latitude, double longitude, float radius, long expirationTime, int transitionTypes) {
        return new Geofence.Builder()
                .setCircularRegion(latitude, longitude, radius) // Create a circular region.
                .setRequestId(geoId) // mark the name.
                .setExpirationDuration(expirationTime - System.currentTimeMillis()) // end time - now, in ms
                .setTransitionTypes(transitionTypes) // enter, exit and dwell events
                .setLoiteringDelay(3600000) // time in ms the device has to stay inside before a dwell transition
                .build();

    }

    /**
     * With these initial triggers, a device already inside the region gets an enter event, and
     * later a dwell event, right after registration.
     */
    public GeofencingRequest buildRequest(Geofence geofence) {
        return new GeofencingRequest.Builder()
                .addGeofence(geofence)
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL)
                .build();
    }

    /**
     * Registration is asynchronous, and the zone is tracked only once it succeeds. All zones share
     * one PendingIntent.
     */
    public final void addGeofence(final GeofenceZone zone) {


        Geofence geofence = buildGeofence(zone.getId(), zone.getLocation().getLatitude(), zone.getLocation().getLongitude(), zone.getMaxDistance(), zone.getExpirationTime(), Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL);
        GeofencingRequest geofencingRequest = buildRequest(geofence);

        zone.setPendingIntent(getPendingIntent());

        geofencingClient.addGeofences(geofencingRequest, zone.getPendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        Logger.debug(logTag, "addGeofence() - Geofence added!");

                        trackGeofence(zone);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.debug(logTag, "addGeofence() - addOnFailureListener message:" + describeError(e));


                        // Removing by the shared intent drops every geofence registered through
                        // it, not just this zone. The next add then builds a fresh intent.
                        clearPendingIntent();
                        if (addedLocations != null)
                            addedLocations.clear();
                    }
                });



    }

    /**
     * Returns a string describing one of the error codes.
     */
    public String describeError(Exception e) {
        // Status codes 1000 to 1002 get names; any other code, or any other exception, falls back
        // to the exception message.
        if (e instanceof ApiException) {
            int geofenceErrorCode = ((ApiException) e).getStatusCode();
            switch (geofenceErrorCode) {
                case 1000:
                    return "GEOFENCE_NOT_AVAILABLE";
                case 1001:
                    return "GEOFENCE_TOO_MANY_GEOFENCES";
                case 1002:
                    return "GEOFENCE_TOO_MANY_PENDING_INTENTS";
                default:
                    return e.getLocalizedMessage();
            }
        }

        return e.getLocalizedMessage();
    }

    /**
     * Removes every geofence registered through the shared intent. The tracked list is cleared
     * only if an intent exists, and the intent itself stays cached.
     */
    public void disableGeofences() {
        Logger.info(logTag, "Disable geofence!");

        if (pendingIntent != null) {
            geofencingClient.removeGeofences(pendingIntent);

            if (addedLocations != null && addedLocations.size() > 0)
                addedLocations.clear();
        }

        if (activeLocations != null)
            activeLocations.clear();
    }

    /**
     * Replaces activeLocations, then re-registers zones only while nothing is tracked, so a
     * repeated restore does not register them twice.
     */
    public void restoreGeofences(String jsLocations) {
        activeLocations = parseLocations(jsLocations);

        if (addedLocations == null || addedLocations.size() <= 0 || activeLocations == null) {
            for (GeofenceZone zone : activeLocations) {
                // Expired zones are skipped, since they would get a zero or negative duration.
                if ((zone.getExpirationTime() - System.currentTimeMillis()) > 0)
                    addGeofence(zone);
            }
        }
    }

    /**
     * The tracked list is trimmed only after removal succeeds, and trimming relies on
     * GeofenceZone.equals. The activeLocations parameter hides the field of the same name.
     */
    public final void removeGeofences(ArrayList<String> geofenceGuids, final ArrayList<GeofenceZone> activeLocations) {
        geofencingClient.removeGeofences(geofenceGuids)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        addedLocations.removeAll(activeLocations);
                        Logger.debug(logTag, "removeGeofences() - Geofences removed");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.error(logTag, "removeGeofences() - Failure on geofence removing");
                    }
                });
    }

    public List getLocations() {
        return activeLocations;
    }

    /**
     * Once 100 zones are tracked, further zones stay registered with the client but are not added
     * to the list.
     */
    public final void trackGeofence(GeofenceZone zone) {

        if (addedLocations == null)
            addedLocations = new ArrayList<GeofenceZone>();

        // keep at most 100 tracked zones
        if (addedLocations.size() < 100)
            addedLocations.add(zone);
    }

    /**
     * Diffs the server list against activeLocations. Matching zones are kept, new ones are added
     * and the rest are removed. If geofencing is off, everything is removed instead.
     */
    public void updateGeofences(String jsLocations) {
        if (!TrackingController.get().isGeofenceEnabled()) {
            disableGeofences();
            return;
        }
        ArrayList<GeofenceZone> serverLocations = parseLocations(jsLocations);

        for (GeofenceZone serverLocation : serverLocations) {
            // a zone that is already active is not added again and is dropped from the stale list
            if (activeLocations != null && activeLocations.size() > 0) {
                boolean sameGuid = false;
                for (GeofenceZone activeLocation : activeLocations) {
                    if (serverLocation.equals(activeLocation)) {
                        sameGuid = true;
                        // Removing from the list while iterating it is only safe because the loop
                        // breaks right after.
                        activeLocations.remove(activeLocation);
                        break;
                    }
                }


                // A zone whose registration failed is no longer tracked, so it is added again.
                if (sameGuid && addedLocations != null && addedLocations.contains(serverLocation)) continue;
            }


            if ((serverLocation.getExpirationTime() - System.currentTimeMillis()) > 0)
                addGeofence(serverLocation);
        }


        if (activeLocations != null && activeLocations.size() > 0) {
            ArrayList<String> geofenceGuids = new ArrayList<String>();
            for (GeofenceZone activeLocation : activeLocations)
                geofenceGuids.add(activeLocation.getId());


            // The callback keeps this stale list object, so replacing the field below does not
            // change what it removes.
            removeGeofences(geofenceGuids, activeLocations);
        }

        activeLocations = serverLocations;
    }


    /**
     * Created lazily and cached. The same intent and request code 0 make getBroadcast hand back
     * the same underlying broadcast.
     */
    public PendingIntent getPendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }
        // When a geofence transition occurs, the Location Services client sends this intent to the receiver.
        final Intent intent = new Intent(DeviceServices.getApplication(), LocationServiceReceiver.class);
        // FLAG_UPDATE_CURRENT: If the described PendingIntent already exists, then keep it but replace its extra data with what is in this new intent.

        if (BuildFlags.needsMutableFlag) {
            // the geofence intent must stay mutable so that Location Services can fill in the transition data
            pendingIntent = PendingIntent.getBroadcast(DeviceServices.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(DeviceServices.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        return pendingIntent;
    }

    // returns a new list filled with the locations from the json string
    public ArrayList parseLocations(String jsLocations) {
        // Never returns null. Null, empty or invalid JSON yields an empty list, and a malformed
        // entry is skipped without dropping the others.
        ArrayList<GeofenceZone> serverLocations = new ArrayList<GeofenceZone>();

        if (jsLocations == null || jsLocations.length() == 0) return serverLocations;


        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsLocations);
        } catch (JSONException e) {
            Logger.error(logTag, "pareseLocations() - error while trying to parse JSON locations to JSONArray");
            return serverLocations;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                serverLocations.add(new GeofenceZone(jsonArray.getJSONObject(i)));
            } catch (Exception e) {
                Logger.error(logTag, "Error while trying to parse geofence location");
                continue;
            }
        }

        return serverLocations;
    }

    /**
     * Counts only zones whose registration was confirmed.
     */
    public boolean hasGeofences() {
        return addedLocations != null && addedLocations.size() > 0;
    }

    /**
     * Unregisters every geofence tied to the cached intent and drops it, so the next
     * getPendingIntent creates a new one. addedLocations is left as it is.
     */
    public final void clearPendingIntent() {
        if (pendingIntent == null) {
            return;
        }

        geofencingClient.removeGeofences(pendingIntent);

        pendingIntent = null;
    }
}
