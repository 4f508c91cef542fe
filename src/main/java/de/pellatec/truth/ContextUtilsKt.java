/*
 * Offers static Context helpers: a permission check, lookups of the location and connectivity
 * system services that give null instead of throwing, and an explicit Intent builder bound to the
 * application context.
 */
package de.pellatec.truth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

public abstract class ContextUtilsKt {
    public static final boolean hasPermission(Context context, String permission) {
        // Compares against 0, the value of PackageManager.PERMISSION_GRANTED, so every other
        // result counts as not held.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == 0;
    }

    public static final LocationManager getLocationManager(Context context) {
        Object result;
        try {
            // A result of the wrong type or any thrown error becomes null, so callers must check
            // for null.
            Object systemService = context.getApplicationContext().getSystemService("location");
            result = systemService instanceof LocationManager ? (LocationManager) systemService : null;
        } catch (Throwable th) {
            result = null;
        }
        return (LocationManager) result;
    }

    public static final ConnectivityManager getConnectivityManager(Context context) {
        Object result;
        try {
            Object systemService = context.getApplicationContext().getSystemService("connectivity");
            result = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
        } catch (Throwable th) {
            result = null;
        }
        return (ConnectivityManager) result;
    }

    public static final Intent createExplicitIntent(Context context, String action, Class targetService) {
        // The component takes the application context's package, so the intent targets the given
        // class inside this app.
        return new Intent(action).setComponent(new ComponentName(context.getApplicationContext(), targetService));
    }
}
