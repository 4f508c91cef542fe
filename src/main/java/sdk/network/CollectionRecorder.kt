/*
 * Logs each test run and rolls earlier runs into collection-stats measurements: saveTestResult
 * inserts one TestExecutionRecord and then calls recordCollectionStats, which wraps the stored
 * records before the given time with device and app details and saves them as one COLLECTION_STATS
 * measurement.
 */
package sdk.network

import sdk.data.CollectionStatsSample
import sdk.data.enums.MeasurementType
import sdk.data.model.stats.TestExecutionRecord
import sdk.data.model.stats.TestExecutionResult
import sdk.data.model.time.TrueTime

object CollectionRecorder : DataCollector() {

    override suspend fun onStop() {
    }

    /**
     * Reports STARTED without doing any work.
     */
    override suspend fun collect(): CollectionState {
        return CollectionState.STARTED
    }

    override suspend fun reset() {
    }

    lateinit var systemInfoCollector: SystemInfoCollector
    lateinit var permissionCollector: PermissionCollector
    lateinit var usageCollector: UsageStatsCollector
    lateinit var identityManager: IdentityManager
    lateinit var dbHelper: CrowdDatabaseHelper

    /**
     * Locks on the CollectionRecorder object, so concurrent saves insert and summarize one at a
     * time.
     */
    @Synchronized
    fun saveTestResult(
        testType: MeasurementType,
        time: TrueTime,
        result: TestExecutionResult
    ) {
        val newRecord = TestExecutionRecord(time.timestamp, testType, result)
        dbHelper.insertStatsRecord(newRecord)
        recordCollectionStats(time)
    }

    fun recordCollectionStats(trueTimestamp: TrueTime) {
        val currentDayStart = trueTimestamp
        // dbHelper is read outside the try, so an unassigned dbHelper throws to the caller, while
        // failures of the other collaborators are swallowed below.
        val prevRecords = dbHelper.getStatsBeforeDay(currentDayStart)
        if (prevRecords.isEmpty()) return
        try {
            val package_name = systemInfoCollector.getGeneralInfo().appPackageName
            val metadata = CollectionStatsSample(
                time = currentDayStart,
                instanceId = identityManager.getOrCreateInstanceId(),
                standbyBucket = usageCollector.getStandbyBucket(),
                grantedPermissions = permissionCollector.getGrantedPermissions(),
                appPackageName = package_name,
                executionRecords = prevRecords
            )
            dbHelper.insertMeasurement(MeasurementType.COLLECTION_STATS, metadata)
            // Deletion runs only after the sample is stored, so if any earlier step throws, the
            // records stay in the database.
            dbHelper.deleteStatsBeforeDay(currentDayStart)
        } catch (e: Exception) {
            // Failures while storing the stats are ignored.
        }
    }
}
