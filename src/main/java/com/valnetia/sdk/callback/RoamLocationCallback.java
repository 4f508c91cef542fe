/*
 * Callback taking a Location plus float distance, or a RoamError.
 */
package com.valnetia.sdk.callback;

import android.location.Location;

import com.valnetia.sdk.models.RoamError;

public interface RoamLocationCallback {
    void location(Location location, float distanceKm);
    void onFailure(RoamError error);
}
