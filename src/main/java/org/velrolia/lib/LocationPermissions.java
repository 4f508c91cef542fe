/*
 * Static helpers that request and check location permissions through the AndroidX compat APIs,
 * falling back by Android version. Before Android 6 (M) there are no runtime grants, so location
 * access counts as held. Before Android 10 (Q) there is no separate background permission, so
 * foreground location stands in for it.
 */
package org.velrolia.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class LocationPermissions {
    /**
     * Request code passed by both request methods; PermissionsActivity matches it in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_FINE = 3;

    /**
     * Both flags are read once at class load from the running SDK level.
     */
    public static boolean isPreMarshmallow = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    public static boolean isPreQ = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;

    public static void requestFineLocation(Activity context) {
        ActivityCompat.requestPermissions(
                context,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_FINE
        );
    }

    public static void requestBackgroundLocation(Activity context) {
        ActivityCompat.requestPermissions(
                context,
                new String[]{android.Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                REQUEST_FINE
        );
    }

    public static boolean hasLocationPermission(Context context) {
        if (isPreMarshmallow) return true;
        // Either fine or coarse permission counts as location access.
        return (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(
                        context,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasBackgroundLocationPermission(Context context) {
        if (isPreQ) return hasLocationPermission(context);
        return ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;
    }
}
