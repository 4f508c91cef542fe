/*
 * Fetches PackageInfo on any API level. From Tiramisu the flags are wrapped as a Long in
 * PackageInfoFlags; earlier they go through the deprecated int overload via toInt, which keeps
 * only the low 32 bits.
 */
package io.draderia.sdk

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

fun PackageManager.getPackageInfoCompat(packageName: String, flags: Number): PackageInfo {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(
            packageName,
            PackageManager.PackageInfoFlags.of(flags.toLong())
        )
    } else {
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, flags.toInt())
    }
}
