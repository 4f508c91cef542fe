/*
 * Answers whether the app holds foreground or background location permission. The SDK level flags
 * it relies on are computed once, when the class loads, and the background check falls back to the
 * foreground check on older systems.
 */
package org.velrolia.meteorgram;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public abstract class LocationPermissions {
    public static boolean isBelowMarshmallow;
    public static boolean isBelowQ;
    public static boolean isQ;

    static {
        isBelowMarshmallow = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        isBelowQ = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        isQ  = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q;
    }

    /**
     * Below Android M permissions are granted at install, so this returns true. Otherwise either
     * fine or coarse location permission is enough.
     */
    public static boolean hasForegroundLocation(Context ctx){
        if (isBelowMarshmallow){
            return true;
        } else {
            return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }
    public static boolean hasLocationAccess(Context ctx, boolean background) {
        return background? hasBackgroundLocation(ctx) : hasForegroundLocation(ctx);
    }

    /**
     * Before Android Q there is no separate background permission, so foreground access counts.
     * From Q on, only ACCESS_BACKGROUND_LOCATION is checked.
     */
    public static boolean hasBackgroundLocation(Context ctx) {
        if (isBelowQ){
            return hasForegroundLocation(ctx);
        } else  {
            return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }

}
