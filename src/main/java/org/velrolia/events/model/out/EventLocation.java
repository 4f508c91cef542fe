/*
 * One position fix attached to an Event: latitude, longitude and altitude as doubles, horizontal
 * and vertical accuracy, bearing and speed as floats, and its own timestamp, all boxed.
 */
package org.velrolia.events.model.out;

import androidx.annotation.Keep;

@Keep
public class EventLocation {
    Double lat;
    Double lon;
    Double alt;
    Float hAccuracy;
    Float vAccuracy;
    Float bearing;
    Float speed;
    Long timestamp;

    public EventLocation(Double lat, Double lon, Double alt, Float hAccuracy, Float vAccuracy, Float bearing, Float speed, Long timestamp) {
        this.lat = lat;
        this.lon = lon;
        this.alt = alt;
        this.hAccuracy = hAccuracy;
        this.vAccuracy = vAccuracy;
        this.bearing = bearing;
        this.speed = speed;
        this.timestamp = timestamp;
    }


}
