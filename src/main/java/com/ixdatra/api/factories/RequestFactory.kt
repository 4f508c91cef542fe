package com.ixdatra.api.factories

import android.content.Context
import com.ixdatra.api.requests.DataRequest
import com.ixdatra.consent.ConsentManager
import com.ixdatra.managers.UuidStore
import com.ixdatra.models.Extras
import com.ixdatra.models.factories.AppInfoFactory
import com.ixdatra.models.factories.ConnectionInfoFactory
import com.ixdatra.models.factories.DeviceInfoFactory
import com.ixdatra.models.factories.PartnerInfoFactory
import com.ixdatra.partners.PartnerRegistry

object RequestFactory {
    /**
     * Build a request for network calls with
     * @param [currentContext] the current context where the request is being called from
     * @param [packageName] the package name of the asset
     * @param [extras] additional config information if needed
     */
    suspend fun buildRequest(
        currentContext: Context,
        packageName: String,
        extras: Extras? = null
    ): DataRequest {
        // One partner entry per registered adapter, in registry order; no adapters gives an empty
        // list. If any factory call here throws, no request is built.
        val adapters = PartnerRegistry.adapters.map{ PartnerInfoFactory.createPartnerInfo(currentContext,it) }
        val consent = ConsentManager.get(currentContext)
        val appModel = AppInfoFactory.createAppInfo(currentContext)
        val deviceInfo = DeviceInfoFactory.createDeviceInfo()
        val connection = ConnectionInfoFactory.createConnectionInfo(currentContext)
        val uuid = UuidStore.getUuid()

        // uidType and version are the same on every request. extras is sent as passed, null when
        // omitted.
        return DataRequest(
            adapters = adapters,
            asset = packageName,
            client = appModel,
            consent = consent,
            device = deviceInfo,
            extras = extras,
            network = connection,
            uid = uuid,
            uidType = "internal",
            version = "2.1.0",
        )
    }
}
