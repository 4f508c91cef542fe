package com.ixdatra.models.factories

import android.content.Context
import com.ixdatra.extensions.compatVersionCode
import com.ixdatra.extensions.getPackageInfo
import com.ixdatra.models.AppModel

object AppInfoFactory {
    fun createAppInfo(context: Context): AppModel {
        val info = context.getPackageInfo()
        return AppModel(context.packageName, info?.versionName, info?.compatVersionCode)
    }
}
