/*
 * Treats a process as current when its name is null, empty, or equals the package name.
 */
package com.ixdatra.internal.extensions

import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context

internal fun RunningAppProcessInfo.isCurrentProcess(context: Context) =
    processName.isNullOrEmpty() || processName == context.packageName
