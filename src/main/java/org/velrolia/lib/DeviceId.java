package org.velrolia.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceId {

    /**
     * A random id made on first use and kept in the "DeviceId" preferences, so it stays the same
     * until the app data is cleared.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DeviceId", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }
}
