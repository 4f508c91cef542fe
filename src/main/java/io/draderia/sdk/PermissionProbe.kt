/*
 * Reports fine location whenever PermissionReader's permission list contains ACCESS_FINE_LOCATION.
 */
package io.draderia.sdk

import android.Manifest
import android.content.Context

object PermissionProbe {

    fun checkFineLocation(context: Context): LocationPermission {
        val permissions = PermissionReader.getRequestedPermissions(context)

        return LocationPermission(
            isFine = permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
        )
    }
}
