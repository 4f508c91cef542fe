/*
 * Registration measurement: a SampleBase subtype with type defaulting to REGISTRATION, carrying
 * the shared header plus a GeneralInfo payload.
 */
package sdk.data

import sdk.data.enums.MeasurementType
import sdk.data.enums.StandbyBucket
import sdk.data.model.systemInfo.GeneralInfo
import sdk.data.model.time.TrueTime

/**
 * Callers must supply time, instanceId, standbyBucket, grantedPermissions, appPackageName and
 * generalInfo; the rest have defaults.
 */
data class DeviceRegistration(
    override val type: MeasurementType = MeasurementType.REGISTRATION,
    override val modelVersion: Int = 20260324,
    override val sdkVersion: Int = 20260401,

    override val time: TrueTime,
    override val instanceId: String,
    override val standbyBucket: StandbyBucket,
    override val grantedPermissions: List<String>,
    override val appPackageName: String?,
    override val panelId: String? = "timber",

    val generalInfo: GeneralInfo,
) : SampleBase()
