/*
 * Lists the forecast quantities a meteogram can hold, each with the unit its values are given in.
 */
package org.velrolia.meteorgram.common;

import java.util.EnumSet;
import java.util.Set;

public enum MeteogramParameter {
    TEMPERATURE("degrees Celsius"),
    PRESSURE("Pa"),
    WIND_SPEED("m/s"),
    WIND_DIRECTION("radians"),
    WIND_GUST_SPEED("m/s"),
    WIND_GUST_DIRECTION("radians"),
    HUMIDITY("%"),
    PRECIPITATION_TOTAL("kg/m^2"),
    PRECIPITATION_SNOW("kg/m^2"),
    CLOUDS_HIGH("%"),
    CLOUDS_MEDIUM("%"),
    CLOUDS_LOW("%"),
    CLOUDS_TOTAL("%"),
    APPARENT_TEMPERATURE("degrees Celsius"),
    PRECIPITATION_TOTAL_SURROUNDINGS_MAX("kg/m^2"),
    PRECIPITATION_TOTAL_SURROUNDINGS_AVG("kg/m^2")
    ;

    /**
     * Built with complementOf, so it holds every parameter except the two temperatures and picks
     * up any constant added later.
     */
    public static Set<MeteogramParameter> POSITIVE = EnumSet.complementOf(EnumSet.of(TEMPERATURE, APPARENT_TEMPERATURE));

    public String getUnit() {
        return unit;
    }

    private String unit;

    private MeteogramParameter(String unit) {
        this.unit = unit;
    }
}
