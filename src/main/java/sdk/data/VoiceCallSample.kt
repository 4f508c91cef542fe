/*
 * Holds one voice call measurement, carrying a VoiceCallSnapshot alongside the shared SampleBase
 * fields, with type defaulting to VOICE_CALL.
 */
package sdk.data

import sdk.data.enums.MeasurementType
import sdk.data.enums.StandbyBucket
import sdk.data.model.time.TrueTime
import sdk.data.model.voice.VoiceCallSnapshot

/**
 * Unlike SpeedTestSample, this is a plain class, so equality is by reference and there is no copy
 * method.
 */
class VoiceCallSample(
    override val type: MeasurementType = MeasurementType.VOICE_CALL,
    override val modelVersion: Int = 20260324,
    override val sdkVersion: Int = 20260401,
    override val time: TrueTime,
    override val instanceId: String,
    override val standbyBucket: StandbyBucket,
    override val grantedPermissions: List<String>,
    override val appPackageName: String?,
    override val panelId: String? = "timber",

    val voiceCallSnapshot: VoiceCallSnapshot

) : SampleBase()
