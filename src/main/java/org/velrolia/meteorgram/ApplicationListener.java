/*
 * Listener with one no-argument callback, onPlacesLoaded, for implementers to handle.
 */
package org.velrolia.meteorgram;

public interface ApplicationListener {
    void onPlacesLoaded();
}
