/*
 * Shared header for every measurement sample; being sealed, its subclasses must live in this
 * module and package.
 */
package sdk.data

import sdk.data.enums.MeasurementType
import sdk.data.enums.StandbyBucket
import sdk.data.model.time.TrueTime

sealed class SampleBase() {
    /**
     * Each subclass defaults type to its own kind.
     */
    abstract val type: MeasurementType
    abstract val modelVersion: Int
    abstract val sdkVersion: Int
    abstract val time: TrueTime
    abstract val instanceId: String
    abstract val appPackageName: String?
    abstract val panelId: String?
    abstract val standbyBucket: StandbyBucket
    abstract val grantedPermissions: List<String>
}
