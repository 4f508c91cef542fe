/*
 * Guesses whether the device is an emulator from Build fields.
 */
package com.ixdatra.utils

import android.os.Build

internal object EmulatorDetector {

    /**
     * Returns true as soon as any single check matches; the BRAND test counts only when DEVICE
     * also starts with generic.
     */
    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.BOARD == "QC_Reference_Phone"
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HOST.startsWith("Build")
                || ((Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")))
                || Build.PRODUCT == "google_sdk"
}
