/*
 * Serializable record of a named place with its area, coordinates and kind, sortable by name.
 */
package org.velrolia.meteorgram.common;

import java.io.Serializable;

public class PlaceTO implements Comparable<PlaceTO>, Serializable {
    public String name;
    public String areaCode;
    public String areaName;
    public String searchName;
    public double latitude;
    public double longitude;
    public PlaceType placeType;

    public enum PlaceType {
        CITY,
        MOUNTAIN_PLACE,
        MANUAL
    }

    @Override
    public String toString() {
        return "Place [name=" + name + " (" + areaCode + ")" + ", latitude=" + latitude + ", longitude="
                + longitude + ", placeType=" + placeType + "]";
    }

    @Override
    public int compareTo(PlaceTO another) {
        // Orders by name, then by area code, so two places both named "Lhota" sort by areaCode.
        // Comparison goes by UTF-16 code units, not by locale, and a null name or area code
        // throws.
        int nameComp = this.name.compareTo(another.name);
        if (nameComp == 0)
            return this.areaCode.compareTo(another.areaCode);
        else
            return nameComp;
    }
}
