/*
 * Lists the permissions the app requests, read from its package info, and can filter them by each
 * permission's request flags. granted and denied pass filters that test the
 * REQUESTED_PERMISSION_GRANTED bit, and contains searches the unfiltered list. Any failure,
 * including a null package info or a null array, gives an empty list.
 */
package com.ixdatra.managers

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.ixdatra.extensions.getPackageInfo

@Keep
@Suppress("detekt.NestedBlockDepth")
public object PermissionManager {

    public fun contains(context: Context, name: String): Boolean {
        return get(context).contains(name)
    }

    public fun denied(context: Context): List<String> {
        // A permission whose flags have the grant bit clear, such as flags of 0, counts as denied.
        return get(context) { _, flags -> (flags and PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0 }
    }

    public fun get(context: Context, filter: ((String, Int) -> Boolean)? = null): List<String> {
        return runCatching {
            // Get the app's package info, which includes requested permissions & their status.
            val packageInfo = requireNotNull(context.getPackageInfo(PackageManager.GET_PERMISSIONS))
            val requestedPermissions = requireNotNull(packageInfo.requestedPermissions)
            // Names and flags are matched by index, so entry i of each array describes the same
            // permission.
            val requestedFlags = requireNotNull(packageInfo.requestedPermissionsFlags)
            if (filter == null) {
                return requestedPermissions.toList()
            } else {
                val permissions = mutableListOf<String>()
                requestedPermissions.forEachIndexed { index, permission ->
                    if (filter.invoke(permission, requestedFlags[index])) {
                        permissions.add(permission)
                    }
                }
                return permissions
            }
        }.getOrNull() ?: listOf()
    }

    public fun granted(context: Context): List<String> {
        return get(context) { _, flags -> (flags and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0 }
    }
}
