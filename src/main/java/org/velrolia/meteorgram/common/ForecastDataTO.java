/*
 * Carries one forecast between components: its start time, length, a float series per meteogram
 * parameter, and the icon names and thresholds used to draw it.
 */
package org.velrolia.meteorgram.common;

import java.util.Date;
import java.util.Map;

import org.velrolia.meteorgram.ForecastData;

public class ForecastDataTO {
    public Date forecastTimeIso;
    public int forecastLength;
    public Map<MeteogramParameter, float[]> parameterValues;

    //settings and resources
    public String weatherIconNames[];
    public float rainIntensity1, rainIntensity2, rainIntensity3, rainIntensity4, rainIntensity5;
    public float minSnowFractionToShowFlakes;

    public void setDefaultValues() {
        // Rain intensity thresholds rise from 0.1 to 4.0, and the snowflake threshold is 0.8.
        rainIntensity1 = 0.1f;
        rainIntensity2 = 0.2f;
        rainIntensity3 = 0.8f;
        rainIntensity4 = 2.0f;
        rainIntensity5 = 4.0f;
        minSnowFractionToShowFlakes = 0.8f;
    }
    
    public void normalizeJsonState() {
        // Replaces the map with ForecastData's normalized version, so call it once parameterValues
        // has been filled.
        this.parameterValues = ForecastData.normalizeParameterValues(parameterValues);
    }
}
