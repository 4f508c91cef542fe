/*
 * Carries one collection-statistics measurement: the common SampleBase header fields plus the list
 * of test execution records, typed COLLECTION_STATS by default.
 */
package sdk.data

import sdk.data.enums.MeasurementType
import sdk.data.enums.StandbyBucket
import sdk.data.model.stats.TestExecutionRecord
import sdk.data.model.time.TrueTime

/**
 * Callers must pass standbyBucket explicitly; unlike CoverageSample, it has no default here.
 */
data class CollectionStatsSample(
    override val type: MeasurementType = MeasurementType.COLLECTION_STATS,
    override val modelVersion: Int = 20260324,
    override val sdkVersion: Int = 20260401,
    override val time: TrueTime,
    override val instanceId: String,
    override val standbyBucket: StandbyBucket,
    override val grantedPermissions: List<String>,
    override val appPackageName: String?,
    override val panelId: String? = "timber",
    val executionRecords: List<TestExecutionRecord>,
) : SampleBase()
