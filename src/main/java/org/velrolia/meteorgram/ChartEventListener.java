package org.velrolia.meteorgram;

/**
 * Notified when the selected weather moment on a chart changes.
 */
public interface ChartEventListener {
    void onWeatherMomentChanged(int currentWeatherMoment);
}
