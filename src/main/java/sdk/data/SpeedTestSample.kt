/*
 * Holds one speed test measurement as an immutable record extending SampleBase. It pairs the test
 * result with system info, ISP network info, connectivity, Wi-Fi, mobile and location context,
 * plus the test's origin.
 */
package sdk.data

import sdk.data.enums.MeasurementType
import sdk.data.enums.StandbyBucket
import sdk.data.enums.TestOrigin
import sdk.data.model.ConnectivityType
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.network.NetworkInfo
import sdk.data.model.systemInfo.SystemInfo
import sdk.data.model.test.SpeedTestResult
import sdk.data.model.time.TrueTime
import sdk.data.model.wifi.WiFiSnapshot

/**
 * As a data class, it gets equals, hashCode, copy and componentN from every constructor parameter.
 * Only type, the two version numbers and panelId have defaults. The paired Start and End fields
 * each hold a separate nullable snapshot, so either side may be missing.
 */
data class SpeedTestSample(
    override val type: MeasurementType = MeasurementType.SPEED_TEST,
    override val modelVersion: Int = 20260324,
    override val sdkVersion: Int = 20260401,
    override val time: TrueTime,
    override val instanceId: String,
    override val standbyBucket: StandbyBucket,
    override val grantedPermissions: List<String>,
    override val appPackageName: String?,
    override val panelId: String? = "timber",

    val systemInfo: SystemInfo,

    val speedTest: SpeedTestResult,

    val ispNetworkInfo: NetworkInfo?,

    val connectivityTypeStart: ConnectivityType?,
    val connectivityTypeEnd: ConnectivityType?,

    val wiFiSnapshotStart: WiFiSnapshot?,
    val wiFiSnapshotEnd: WiFiSnapshot?,

    val mobileSnapshotStart: MobileSnapshot?,
    val mobileSnapshotEnd: MobileSnapshot?,

    val locationSnapshot: LocationSnapshot?,

    val origin: TestOrigin,

) : SampleBase()
