/*
 * Context extensions for the application object, package info lookup, typed system services,
 * permission checks for the current process and main-process detection.
 */
package com.ixdatra.extensions

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Process
import com.ixdatra.utils.CurrentProcessFinder

val Context.application : Application
    get() {
        // Throws ClassCastException if the application context is not an Application.
        return applicationContext as Application
    }

/**
 * Any exception from the lookup becomes null, so callers must handle a missing PackageInfo.
 */
fun Context.getPackageInfo(flags: Int) : PackageInfo? = runCatching {
    getCompatPackageInfo(packageManager, packageName, flags)
}.getOrNull()

@Suppress("UNCHECKED_CAST")
inline fun <reified T> Context.getService(name: String): T? {
    // Returns null when the service is missing or is not a T.
    return getSystemService(name) as? T
}

/**
 * Returns false for an empty list.
 */
fun Context.hasAnyPermission(vararg list: String): Boolean {
    return list.any { hasPermission(it) }
}

fun Context.hasPermission(name: String): Boolean {
    // Checked against this process's own pid and uid.
    return checkPermission(name, Process.myPid(), Process.myUid()) ==
            PackageManager.PERMISSION_GRANTED
}

fun Context.isMainProcess(): Boolean {
    return CurrentProcessFinder.isMainProcess(this)
}

fun Context.getPackageInfo(): PackageInfo? = getPackageInfo(0)
