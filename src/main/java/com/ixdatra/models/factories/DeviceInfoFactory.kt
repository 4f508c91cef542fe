package com.ixdatra.models.factories

import android.os.Build
import com.ixdatra.extensions.defaultLocale
import com.ixdatra.extensions.defaultTimeZone
import com.ixdatra.models.Device

object DeviceInfoFactory {
    fun createDeviceInfo() = Device(
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
        osVersion = Build.VERSION.SDK_INT,
        locale = defaultLocale.toLanguageTag(),
        timeZone = defaultTimeZone.id,
    )
}
