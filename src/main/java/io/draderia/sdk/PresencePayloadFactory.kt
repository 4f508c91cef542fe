package io.draderia.sdk

import android.content.Context
import io.draderia.sdk.identifier.IdentifierManager

/** Builds the PRESENCE record: the device's state at this moment, without a location or a speed test. */
internal object PresencePayloadFactory {
    suspend fun buildPresencePayload(context: Context): DataRecord {
        val identifier = IdentifierManager.fetch(context)
        val geoip = GeoipCache.fetchGeoip()
        val prefs = context.getSharedPreferences("io.draderia.sdk", Context.MODE_PRIVATE)

        return DataRecord(
            appId = context.packageName,
            battery = BatteryReader.read(context),
            cellular = CellularInfoFactory.collect(context),
            client = ClientInfoProvider.buildClientInfo(context),
            consent = ConsentLoader.loadConsent(context),
            device = DeviceInfoProvider.buildDeviceInfo(context),
            installId = prefs.getOrPutString("uuid") { UuidHelper.generateUuid() },
            network = GeoSnapshotFactory.INSTANCE.createSnapshot(geoip),
            type = MeasurementType2.PRESENCE,
            uid = identifier?.value,
            uidType = identifier?.source,
            wifi = WifiInfoFactory.collect(context),
        )
    }
}
