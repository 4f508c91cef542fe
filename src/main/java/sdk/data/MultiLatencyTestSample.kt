/*
 * Multi-latency test measurement: a SampleBase subtype, with type defaulting to
 * MULTI_LATENCY_TEST, that adds a required test result to the shared header fields.
 */
package sdk.data

import sdk.data.enums.MeasurementType
import sdk.data.enums.StandbyBucket
import sdk.data.model.ConnectivityType
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.network.NetworkInfo
import sdk.data.model.test.MultiLatencyTestResult
import sdk.data.model.time.TrueTime
import sdk.data.model.wifi.WiFiSnapshot

/**
 * Mobile, Wi-Fi, connectivity, location and ISP context are nullable without defaults, so each
 * must be passed explicitly, possibly as null; the version and panelId defaults match
 * DeviceRegistration's.
 */
data class MultiLatencyTestSample(
    override val type: MeasurementType = MeasurementType.MULTI_LATENCY_TEST,
    override val modelVersion: Int = 20260324,
    override val sdkVersion: Int = 20260401,

    override val time: TrueTime,
    override val instanceId: String,
    override val standbyBucket: StandbyBucket,
    override val grantedPermissions: List<String>,
    override val appPackageName: String?,
    override val panelId: String? = "timber",

    val mobileSnapshot: MobileSnapshot?,
    val wifiSnapshot: WiFiSnapshot?,
    val connectivityType: ConnectivityType?,
    val locationSnapshot: LocationSnapshot?,
    val multiLatencyTest: MultiLatencyTestResult,
    val ispNetworkInfo: NetworkInfo?,
) : SampleBase()
