/*
 * Assembles a DataRecord for a finished speed test from identifier, GeoIP, client, consent,
 * device, battery, cellular and Wi-Fi providers, plus the given location and result.
 */
package io.draderia.sdk

import android.content.Context
import android.location.Location
import io.draderia.sdk.identifier.IdentifierManager
import java.util.UUID

/**
 * Builds a DataRecord for a standalone speed test result.
 */
object SpeedtestRequestFactory {

    suspend fun buildRequest(
        context: Context,
        location: Location?,
        speedTestResult: SpeedtestResult,
    ): DataRecord {
        // The identifier may be null, and then both uid and uidType are null.
        val identifier = IdentifierManager.fetch(context)
        // The GeoIP result is used only to build the network snapshot.
        val geoip = GeoipCache.fetchGeoip()

        val sdkInfo = ClientInfoProvider.buildClientInfo(context)
        val consent = ConsentLoader.loadConsent(context)
        val device = DeviceInfoProvider.buildDeviceInfo(context)
        // installId comes from the "uuid" key of this file through getOrPutString, whose fallback
        // produces a random UUID.
        val prefs = context.getSharedPreferences("io.draderia.sdk", Context.MODE_PRIVATE)

        // A null location, or an empty geoip result, flows into the mappers unchanged.
        // type is always SPEEDTEST here.
        return DataRecord(
            appId = context.packageName,
            battery = BatteryReader.read(context),
            cellular = CellularInfoFactory.collect(context),
            client = sdkInfo,
            consent = consent,
            uid = identifier?.value,
            device = device,
            installId = prefs.getOrPutString("uuid") { UUID.randomUUID().toString() },
            location = location?.let { LocationMapper.toLocationData(it) },
            network = GeoSnapshotFactory.INSTANCE.createSnapshot(geoip),
            speedtest = speedTestResult,
            uidType = identifier?.source,
            type = MeasurementType2.SPEEDTEST,
            wifi = WifiInfoFactory.collect(context),
        )
    }
}
