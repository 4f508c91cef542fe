package com.obrazo.sdk.utils.location;

import android.location.Location;

public interface LocationCallback {
    void onLocationReceived(Location location);
}
