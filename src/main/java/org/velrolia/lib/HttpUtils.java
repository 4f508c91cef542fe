package org.velrolia.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HttpUtils {

    /**
     * A random id made on first use and kept in the "HttpUtils" preferences, so it stays the same
     * until the app data is cleared.
     */
    public static synchronized String getInstallId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("HttpUtils", Context.MODE_PRIVATE);
        String id = prefs.getString("installId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installId", id).apply();
        }
        return id;
    }
}
