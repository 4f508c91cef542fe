package com.ixdatra.error

import android.content.Context
import com.ixdatra.Ixdatra
import com.ixdatra.IxdatraLog
import com.ixdatra.Settings
import com.ixdatra.api.ApiServiceHolder
import com.ixdatra.config.ConfigRepository
import com.ixdatra.error.models.ErrorRequest
import com.ixdatra.models.factories.AppInfoFactory
import com.ixdatra.models.factories.DeviceInfoFactory
import com.ixdatra.models.factories.PartnerInfoFactory
import com.ixdatra.partners.PartnerAdapter

/** Sends an adapter's failure to `record/error` when the config's error collector is enabled. */
object ErrorRecorder {
    suspend fun record(context: Context, adapter: PartnerAdapter, error: Throwable) {
        if (ConfigRepository.getConfig()?.errorCollector?.enabled != true) return
        runCatching {
            ApiServiceHolder.getService().recordError(
                ErrorRequest(
                    adapter = PartnerInfoFactory.createPartnerInfo(context, adapter),
                    asset = Settings.getAssetKey(context),
                    client = AppInfoFactory.createAppInfo(context),
                    device = DeviceInfoFactory.createDeviceInfo(),
                    stackTrace = error.stackTraceToString(),
                    version = Ixdatra.versionName,
                )
            )
        }.onFailure { IxdatraLog.d("Failed to record error", it) }
    }
}
