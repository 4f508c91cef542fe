/*
 * Defines how forecast values become a weather icon name, a precipitation intensity level and a
 * snow-or-rain decision.
 */
package org.velrolia.meteorgram.common;

public interface WeatherRules {
    public String getWeatherIconName(float[] rain, float[] snow, float[] cloud, int indexFrom, int indexTo, boolean day);

    public int getPrecipitationIntensity(float p1, float p2);

    public boolean isPrecipitationIntensitySnow(float p1, float p2);
}
