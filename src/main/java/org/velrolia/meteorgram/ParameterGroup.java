/*
 * Groups meteogram parameters into named sets, such as the three cloud layers, or wind speed
 * together with gust speed.
 */
package org.velrolia.meteorgram;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.velrolia.meteorgram.common.MeteogramParameter;

public enum ParameterGroup {
    TEMPERATURE(MeteogramParameter.TEMPERATURE),
    PRECIPITATION(MeteogramParameter.PRECIPITATION_TOTAL, MeteogramParameter.PRECIPITATION_SNOW),
    CLOUD_TOTAL(MeteogramParameter.CLOUDS_TOTAL, MeteogramParameter.PRECIPITATION_TOTAL),
    WIND_SPEED(MeteogramParameter.WIND_SPEED, MeteogramParameter.WIND_GUST_SPEED),
    WIND_DIRECTION(MeteogramParameter.WIND_DIRECTION),
    CLOUD_LAYERS(MeteogramParameter.CLOUDS_HIGH, MeteogramParameter.CLOUDS_MEDIUM, MeteogramParameter.CLOUDS_LOW),
    PRESSURE(MeteogramParameter.PRESSURE),
    HUMIDITY(MeteogramParameter.HUMIDITY);

    private Set<MeteogramParameter> parameters;
    /**
     * EnumSet.copyOf throws IllegalArgumentException for an empty list, so each constant must name
     * at least one parameter. Duplicate parameters collapse into one.
     */
    ParameterGroup(MeteogramParameter... parameters){
        this.parameters = EnumSet.copyOf(Arrays.asList(parameters));
    }

    /**
     * Returns the stored set itself, so a caller that changes it alters the group for everyone.
     */
    public Set<MeteogramParameter> getParameters(){
        return parameters;
    }
}
