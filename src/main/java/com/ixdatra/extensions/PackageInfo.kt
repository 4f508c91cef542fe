/*
 * Version code as a Long, from longVersionCode on API 28+ and the int field before.
 */
package com.ixdatra.extensions

import android.annotation.TargetApi
import android.content.pm.PackageInfo
import android.os.Build

val PackageInfo.compatVersionCode @TargetApi(28) get() = if(Build.VERSION.SDK_INT >= 28) {
    longVersionCode
} else {
    versionCode.toLong()
}
