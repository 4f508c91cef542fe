/*
 * Checks and requests Android location permissions, with branches chosen by the API level the app
 * runs on. Three static flags derived from SDK_INT at class load decide the paths: below 23
 * permissions are granted at install, below 29 background location has no permission of its own,
 * and on 29 exactly background access can be asked in the same request as foreground access. The
 * has methods read the current grant state, while the ask methods start a system request whose
 * answer arrives in the activity's onRequestPermissionsResult under PERMISSIONS_REQUEST_LOCATION.
 */
package org.velrolia.meteorgram;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Build.VERSION.SDK_INT;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

  public static final int PERMISSIONS_REQUEST_LOCATION = 3;

  public static boolean hasAll = (SDK_INT < 23);
  public static boolean hasBackground = (SDK_INT < 29);
  /**
   * From 30 on background location must be asked in a separate request after foreground is
   * granted, so only 29 bundles all three.
   */
  public static boolean hasDirectBgLocationAccess = (SDK_INT == 29);

  public static boolean hasPermissionLocation(@NonNull Context context, boolean targetBackground) {
    if (targetBackground) {
      return hasPermissionLocationBackground(context);
    } else {
      return hasPermissionLocation(context);
    }
  }

  public static boolean hasPermissionLocation(@NonNull Context context) {
    if (hasAll) {
      return true;
    }
    // Either fine or coarse location counts as foreground access.
    return ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED;
  }

  public static boolean hasPermissionLocationBackground(@NonNull Context context) {
    if (hasBackground) {
      // Before 29 background access comes with the foreground grant, so the foreground check
      // answers both.
      return hasPermissionLocation(context);
    }
    return ContextCompat.checkSelfPermission(context, ACCESS_BACKGROUND_LOCATION) == PERMISSION_GRANTED;
  }

  public static void askPermissionLocation(@NonNull Activity context) {
    if (hasDirectBgLocationAccess) {
      ActivityCompat.requestPermissions(context,
          new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION},
          PERMISSIONS_REQUEST_LOCATION);
    } else {
      ActivityCompat.requestPermissions(context,
          new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
          PERMISSIONS_REQUEST_LOCATION);
    }
  }

  public static void askPermissionLocationBackground(@NonNull Activity context) {
    // Below 29 nothing is requested, so no dialog appears and no result callback follows.
    if (hasBackground) {
      return;
    }
    ActivityCompat.requestPermissions(context, new String[]{ACCESS_BACKGROUND_LOCATION},
        PERMISSIONS_REQUEST_LOCATION);
  }
}
