/*
 * Receives forecast data after a fetch; the value may be null.
 */
package org.velrolia.meteorgram;

public interface ForecastDataChangeListener {
	void forecastDataChanged(ForecastData forecastData);
}
