/*
 * Holds a place: geographic coordinates, its cell in a Lambert conformal grid, a name, an area and
 * a place type. Instances come from a PlaceTO, whose coordinates are projected with the shared
 * projection, or from SharedPreferences, where save and loadFromPreferences use the same keys
 * under a prefix the caller gives. getLocationText builds the display label, and sorting compares
 * names.
 */
package org.velrolia.meteorgram;

import android.content.SharedPreferences;

import org.velrolia.meteorgram.common.PlaceTO;
import org.velrolia.meteorgram.common.aladin.GridPoint;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;
import org.velrolia.meteorgram.common.aladin.LambertConformalProjection;

public class UserLocation implements Comparable<UserLocation> {

    private LonLatPoint lonLatPoint;
    private GridPoint gridPoint;
    private String name;
    private boolean actualPosition;
    private String areaName;
    private PlaceTO.PlaceType placeType;

    /**
     * One projection instance shared by every caller; getFromPlaceTO uses it to derive the grid
     * point.
     */
    public static LambertConformalProjection lambert = new LambertConformalProjection();

    public UserLocation(LonLatPoint lonLatPoint, GridPoint gridPoint, String name, String areaName, PlaceTO.PlaceType placeType, boolean actualPosition) {
        this.lonLatPoint = lonLatPoint;
        this.gridPoint = gridPoint;
        this.name = name;
        this.actualPosition = actualPosition;
        this.areaName = areaName;
        this.placeType = placeType;
    }

    public static UserLocation getFromPlaceTO(PlaceTO place){
        LonLatPoint ll = new LonLatPoint(place.longitude, place.latitude);
        GridPoint gp = lambert.lonLatToPixel(ll);
        // A location built from a PlaceTO is never marked as the actual position.
        return new UserLocation(ll, gp, place.name, place.areaName, place.placeType, false);
    }

    public static UserLocation loadFromPreferences(String prefix, SharedPreferences preferences){
        // Missing keys fall back to actual position true, coordinates and grid cell 0, and empty
        // names.
        boolean actualPosition = preferences.getBoolean(prefix + ".actualPosition", true);
        float lon = preferences.getFloat(prefix + ".lon", 0);
        float lat = preferences.getFloat(prefix + ".lat", 0);
        int gridX = preferences.getInt(prefix + ".gridX", 0);
        int gridY = preferences.getInt(prefix + ".gridY", 0);
        String name = preferences.getString(prefix + ".name", "");
        String areaName = preferences.getString(prefix + ".areaName", "");
        String placeTypeS = preferences.getString(prefix + ".placeType", null);
        // A stored name that is not a PlaceType constant makes valueOf throw
        // IllegalArgumentException; an absent key gives a null type.
        PlaceTO.PlaceType placeType = placeTypeS != null ? PlaceTO.PlaceType.valueOf(placeTypeS) : null;
        LonLatPoint lonLatPoint = new LonLatPoint(lon, lat);
        GridPoint gridPoint = new GridPoint(gridX, gridY);
        return new UserLocation(lonLatPoint, gridPoint, name, areaName, placeType, actualPosition);
    }

    public String getAreaName() {
        return areaName;
    }

    public GridPoint getGridPoint() {
        return gridPoint;
    }

    /**
     * Name "A" with area "B" gives "A, B". Manual places, a null area, or an area equal to the
     * name give the name alone.
     */
    public String getLocationText(){
        String locationText = getName();
        if (placeType != PlaceTO.PlaceType.MANUAL) {
            if (getAreaName() != null && !getAreaName().equals(getName())) {
                locationText += ", " + getAreaName();
            }
        }
        return locationText;
    }

    public LonLatPoint getLonLatPoint() {
        return lonLatPoint;
    }

    public String getName() {
        return name;
    }

    public PlaceTO.PlaceType getPlaceType() {
        return placeType;
    }

    public boolean isActualPosition() {
        return actualPosition;
    }

    /**
     * Writes only to the editor, so nothing is stored until the caller applies or commits it.
     * Coordinates are saved as floats and lose precision. A null point leaves its keys untouched,
     * so loading returns the older values or 0.
     */
    public void save(String prefix, SharedPreferences.Editor preferences){
        preferences.putBoolean(prefix + ".actualPosition", this.actualPosition);
        if (this.lonLatPoint != null) {
            preferences.putFloat(prefix + ".lon", (float) this.lonLatPoint.getLon());
            preferences.putFloat(prefix + ".lat", (float) this.lonLatPoint.getLat());
        }
        if (this.gridPoint != null) {
            preferences.putInt(prefix + ".gridX", this.gridPoint.getX());
            preferences.putInt(prefix + ".gridY", this.gridPoint.getY());
        }
        preferences.putString(prefix + ".name", this.name);
        preferences.putString(prefix + ".areaName", this.areaName);
        // putString with null removes the key, which loadFromPreferences reads back as a null
        // type.
        preferences.putString(prefix + ".placeType", this.placeType != null ? this.placeType.name(): null);

    }

    @Override
    public String toString() {
        return "UserLocation(actual=" + actualPosition + ", placename: '" + getLocationText() +  "', place=" + lonLatPoint + ")";
    }

    @Override
    public int compareTo(UserLocation other) {
        return name.compareTo(other.name);
    }
}
