/*
 * Reports the strongest location permission the app holds; fine is checked first, so an app
 * granted both fine and coarse gets FINE, and one with neither gets NONE.
 */
package sdk.network

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

object LocationPermissionHelper {

    fun getLocationPermissionLevel(context: Context): LocationAccuracy {
        return when {
            context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ->
                LocationAccuracy.FINE

            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ->
                LocationAccuracy.COARSE

            else -> LocationAccuracy.NONE
        }
    }
}
