/*
 * Single refresh callback; ForecastViewModel implements it and registers itself through
 * AladinApplication.addListener.
 */
package org.velrolia.meteorgram;

public interface Refreshable {
    void refresh();
}
