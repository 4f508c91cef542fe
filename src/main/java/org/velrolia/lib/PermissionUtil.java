/*
 * Checks and requests location permissions through the AndroidX compat helpers, and treats
 * platform levels without runtime or background permissions as already covered.
 */
package org.velrolia.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

  public static final int PERMISSIONS_REQUEST_LOCATION = 3;

  /**
   * Below API 29 background location has no separate permission, so the foreground check stands
   * in. Below 23 permissions are granted at install, so checks pass.
   */
  public static boolean hasBackground = Build.VERSION.SDK_INT < 29;
  public static boolean hasAll = Build.VERSION.SDK_INT < 23;

  public static boolean userDeniedPermissionBefore(Activity activity) {
    return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
  }

  public static boolean hasPermissionLocationBackground(Context context){
    if(hasBackground) return hasPermissionLocation(context);

    return  ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasPermissionLocation(Context context){
    if(hasAll) return true;

    // Either fine or coarse location counts as granted.
    return  ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED;
  }

  public static void askPermissionLocation(Activity activity){
    ActivityCompat.requestPermissions(activity,
        new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
        PERMISSIONS_REQUEST_LOCATION);
  }

  public static void askPermissionLocationBackground(Activity activity){
    // Shares request code 3 with the foreground request, so a result handler tells them apart by
    // the permission in the result.
    ActivityCompat.requestPermissions(activity,
        new String[] { Manifest.permission.ACCESS_BACKGROUND_LOCATION },
        PERMISSIONS_REQUEST_LOCATION);
  }
}
