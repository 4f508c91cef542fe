/*
 * Reads the version code as a Long: longVersionCode from P on, otherwise the deprecated int field,
 * widened.
 */
package io.draderia.sdk

import android.content.pm.PackageInfo
import android.os.Build

fun PackageInfo.getVersionCode(): Long {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else @Suppress("DEPRECATION") versionCode.toLong()
}
