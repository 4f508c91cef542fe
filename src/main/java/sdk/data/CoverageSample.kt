/*
 * Carries one coverage measurement: the SampleBase header fields plus a location snapshot and
 * optional mobile and Wi-Fi snapshots, typed COVERAGE by default.
 */
package sdk.data

import sdk.data.enums.MeasurementType
import sdk.data.enums.StandbyBucket
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.time.TrueTime
import sdk.data.model.wifi.WiFiSnapshot

/**
 * Since standbyBucket defaults to UNKNOWN and the mobile and Wi-Fi snapshots default to null, a
 * sample needs only the location snapshot beyond the required header fields.
 */
data class CoverageSample(
    override val type: MeasurementType = MeasurementType.COVERAGE,
    override val modelVersion: Int = 20260324,
    override val sdkVersion: Int = 20260401,
    override val time: TrueTime,
    override val instanceId: String,
    override val standbyBucket: StandbyBucket = StandbyBucket.UNKNOWN,
    override val grantedPermissions: List<String>,
    override val appPackageName: String?,
    override val panelId: String? = "timber",
    val locationSnapshot: LocationSnapshot,
    val mobileSnapshot: MobileSnapshot? = null,
    val wiFiSnapshot: WiFiSnapshot? = null,
) : SampleBase()
