package de.zenrevan;

import android.app.PendingIntent;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One zone of the "locations" setting: {"id", "latitude", "longitude", "maxDistance" (m),
 * "expirationDate" ("dd.MM.yyyy", the zone ends at the start of that day)}. Zones are equal when
 * their ids are.
 */
public final class GeofenceZone {

    private final String id;
    private final Location location;
    private final float maxDistance;
    private final long expirationTime;
    private PendingIntent pendingIntent;

    public GeofenceZone(JSONObject json) throws JSONException {
        id = json.getString("id");
        location = new Location("geofence");
        location.setLatitude(json.getDouble("latitude"));
        location.setLongitude(json.getDouble("longitude"));
        maxDistance = (float) json.getDouble("maxDistance");
        try {
            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT);
            format.setLenient(false);
            expirationTime = format.parse(json.getString("expirationDate")).getTime();
        } catch (ParseException e) {
            throw new JSONException("expirationDate: " + e.getMessage());
        }
    }

    public String getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeofenceZone && id.equals(((GeofenceZone) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
