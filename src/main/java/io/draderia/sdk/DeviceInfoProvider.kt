package io.draderia.sdk

import android.content.Context
import android.os.Build

object DeviceInfoProvider {
    @Suppress("UNUSED_PARAMETER")
    fun buildDeviceInfo(context: Context): DeviceInfo = DeviceInfo(
        apiLevel = Build.VERSION.SDK_INT,
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
        osVersion = Build.VERSION.RELEASE,
    )
}
