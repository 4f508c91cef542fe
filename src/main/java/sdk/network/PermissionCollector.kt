/*
 * Collects the app's requested permissions that the package manager reports as granted, in
 * requested order, and needs packageManager and packageName set before the first call.
 */
package sdk.network

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object PermissionCollector {

    var appContext: Context? = null
    lateinit var packageManager: PackageManager
    lateinit var packageName: String


    /**
     * Collects all permissions requested by the app that are currently granted.
     *
     * @return ArrayList<String> of granted permissions or ["UNKNOWN"] on error.
     */
    fun getGrantedPermissions(): ArrayList<String> {
        val permissions = ArrayList<String>()
        try {
            val info =
                packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
            val requested = info.requestedPermissions
            val flags = info.requestedPermissionsFlags
            if (requested != null && flags != null) {
                for (i in requested.indices) {
                    // The flags array is index-aligned with requestedPermissions, and a set
                    // REQUESTED_PERMISSION_GRANTED bit marks that entry granted.
                    if (flags[i] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0) {
                        permissions.add(requested[i])
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Only an unknown package yields this marker; other exceptions propagate, and null
            // arrays give an empty list.
            permissions.add("UNKNOWN")
        }
        return permissions
    }
}
