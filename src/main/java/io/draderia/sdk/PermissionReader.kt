/*
 * Reads the app's own requested permissions and keeps those a filter accepts. The one-argument
 * form passes GrantedFilter, so only granted permissions are kept. Any failure, including missing
 * package info, yields an empty list.
 */
package io.draderia.sdk

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object PermissionReader {

    object GrantedFilter {
        fun isGranted(_p: String, flags: Int) = (flags and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0
    }

    /** Requested permissions that are granted. */
    fun getRequestedPermissions(context: Context): List<String> =
        getRequestedPermissions(context, GrantedFilter::isGranted)

    /** Filtered requested permissions (for example, only granted). */
    fun getRequestedPermissions(
        context: Context,
        filter: ((permission: String, flags: Int) -> Boolean)?
    ): List<String> = runCatching {
        val info = context.getPackageInfo(PackageManager.GET_PERMISSIONS) ?: return emptyList()
        // Both arrays must be present; if either is null, requireNotNull throws and the outer
        // getOrElse turns that into an empty list.
        val perms = requireNotNull(info.requestedPermissions) { "Required value was null." }
        val flags = requireNotNull(info.requestedPermissionsFlags) { "Required value was null." }

        // A null filter returns every requested permission, whether granted or not.
        if (filter == null) return perms.toList()

        buildList {
            // The two arrays are paired by index. For example, perms [A, B] with flags [granted,
            // 0] gives [A] under GrantedFilter.
            perms.forEachIndexed { i, p ->
                if (filter(p, flags[i])) add(p)
            }
        }
    }.getOrElse { emptyList() }
}
