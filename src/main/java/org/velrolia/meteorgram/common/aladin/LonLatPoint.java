package org.velrolia.meteorgram.common.aladin;

import android.location.Location;

/**
 * A geographic point, longitude first, in degrees.
 */
public class LonLatPoint {

    private double lon;
    private double lat;

    public LonLatPoint(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public LonLatPoint(Location location) {
        this(location.getLongitude(), location.getLatitude());
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public boolean equals2d(LonLatPoint other) {
        return other != null && lon == other.lon && lat == other.lat;
    }

    @Override
    public String toString() {
        return "LonLatPoint(" + lon + ", " + lat + ")";
    }
}
