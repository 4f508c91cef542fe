package io.draderia.sdk

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

/**
 * Safe retrieval of PackageInfo for the current package with given flags.
 * Returns null on failure instead of throwing.
 */
fun Context.getPackageInfo(flags: Int): PackageInfo? {
    // Any exception from the lookup, not only NameNotFoundException, becomes null.
    return runCatching {
        val pm: PackageManager = packageManager
        val pkg = packageName
        pm.getPackageInfoCompat(pkg, flags)
    }.getOrNull()
}
