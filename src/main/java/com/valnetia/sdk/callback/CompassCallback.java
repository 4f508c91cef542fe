/*
 * Callback given to Roam.isCompassEnabled, carrying the compass active state.
 */
package com.valnetia.sdk.callback;

@SuppressWarnings("unused")
public interface CompassCallback {
    void onSuccess(boolean active);
}
