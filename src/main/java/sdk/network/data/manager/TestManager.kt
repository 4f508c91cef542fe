/*
 * Runs two background network measurements, a throughput speed test and a multi-latency test
 * against configured hosts, and records why each attempt ran, was skipped or failed. Both public
 * suspend methods first reject an active VPN and missing remote config, then share
 * checkPreExecutionConstraints for screen, interval and location checks. The speed test also
 * applies a per-bearer 30-day quota through shouldExecuteBasedOnQuota. Counters, window starts and
 * last-run times live in SdkPreferences keys, which are read before the run and written only after
 * a result arrives. Each early exit stores one TestExecutionResult through statsCollector.
 */
package sdk.network.data.manager

import android.content.Context
import android.os.PowerManager
import androidx.annotation.Keep
import sdk.data.MultiLatencyTestSample
import sdk.data.enums.MeasurementType
import sdk.data.enums.TestOrigin
import sdk.data.model.ConnectivityInfo
import sdk.data.model.ConnectivityType
import sdk.data.model.network.NetworkInfo
import sdk.data.model.stats.TestExecutionResult
import sdk.data.model.test.MultiLatencyTestResult
import sdk.data.model.time.TrueTime
import sdk.network.CollectionRecorder
import sdk.network.CrowdDatabaseHelper
import sdk.network.IdentityManager
import sdk.network.IpMasker
import sdk.network.NetworkInfoFetcher
import sdk.network.PermissionCollector
import sdk.network.QuotaTracker
import sdk.network.SdkFactory
import sdk.network.SdkPreferences
import sdk.network.SystemInfoCollector
import sdk.network.UsageStatsCollector
import sdk.network.VpnDetector
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.model.PrivacyConfig
import sdk.network.data.remote.speedtest.SpeedTestConfig
import sdk.network.getLong
import sdk.network.putInt
import sdk.network.putLong

/**
 * High-level orchestrator for active network diagnostics and performance measurements.
 *
 * This manager handles the complete lifecycle of a "test" execution:
 * 1. **Pre-execution Guards**: Validates environmental constraints (screen state, Location availability, intervals).
 * 2. **Quota Enforcement**: Ensures measurements stay within the limits defined by the remote configuration.
 * 3. **Engine Delegation**: Invokes specialized engines for Speed and Latency tests.
 * 4. **Persistence**: Records the multi-latency measurement data and its captured context to the internal database.
 * 5. **Reporting**: Updates execution logs.
 *
 * Both test methods are `suspend` functions.
 */
@Keep
internal class TestManager(
    private val appContext: Context,
    private val p3SharedPrefs: SdkPreferences,
    private val collectionManager: CollectionManager,
    private val identityManager: IdentityManager,
    private val dbHelper: CrowdDatabaseHelper,
    private val usageCollector: UsageStatsCollector,
    private val permissionCollector: PermissionCollector,
    private val systemInfoCollector: SystemInfoCollector,
    private val statsCollector: CollectionRecorder
) {
    private val TAG = "TestManager"
    /**
     * Equals 86,400,000 ms. Because the literal 1000L is a Long, the product is a Long.
     * THIRTY_DAYS_MS is therefore 2,592,000,000 ms, which is the window length used by the quota
     * and first-run logic.
     */
    private val ONE_DAY_MS = 24 * 60 * 60 * 1000L
    private val THIRTY_DAYS_MS = 30 * ONE_DAY_MS

    /**
     * The safe cast yields null if the service is unavailable. In that case isScreenInteractive
     * returns false, and every test is skipped as screen-off.
     */
    private val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as? PowerManager

    /**
     * Performs a suite of validation checks before any diagnostic execution.
     *
     * @return True if all environmental constraints are satisfied.
     */
    private fun checkPreExecutionConstraints(
        type: MeasurementType,
        time: TrueTime,
        lastRun: Long,
        intervalMinutes: Int? = null,
        originType: MeasurementType
    ): Boolean {
        // The checks run in a fixed order, and the first one that fails decides the single skip
        // reason that is recorded. A true result records nothing, so the caller must record the
        // final outcome.
        val currentTime = time.timestamp
        // 1. Screen status validation
        if (!isScreenInteractive()) {
            statsCollector.saveTestResult(type, time, TestExecutionResult.SKIPPED_SCREEN_OFF)
            return false
        }

        // Both callers pass originType equal to type. For the speed test this skips the interval
        // checks entirely, so its lastRun argument and its missing intervalMinutes are never read.
        if (originType != MeasurementType.SPEED_TEST) {
            // 2. Configuration & Interval check
            if (intervalMinutes == null || intervalMinutes == 0) {
                statsCollector.saveTestResult(type, time, TestExecutionResult.SKIPPED_NOT_ENABLED)
                return false
            }

            // With intervalMinutes 15 and lastRun 1,000,000, the next run is allowed at 1,000,000
            // + 900,000 = 1,900,000. A currentTime of 1,800,000 is therefore skipped, and
            // 1,900,000 passes. With lastRun 0, any timestamp of at least 900,000 passes.
            if (currentTime < intervalMinutes * 60 * 1000L + lastRun) {
                statsCollector.saveTestResult(type, time, TestExecutionResult.SKIPPED_INTERVAL)
                return false
            }
        }

        // 3. Location data availability check
        val locationSnapshot = collectionManager.locationCollector.getLocationSnapshot()
        // A null snapshot means no location is available at all, and the test never runs without
        // one.
        if (locationSnapshot == null) {
            statsCollector.saveTestResult(type, time, TestExecutionResult.SKIPPED_NO_LOCATION)
            return false
        }

        // 4. Location integrity and accuracy check
        val gnssAge = locationSnapshot.ageMillis
        val isMock = locationSnapshot.isMock
        val accuracy = locationSnapshot.accuracy

        // The comparison with true lets a null isMock through, so only an explicit mock flag
        // blocks the run.
        if (isMock == true) {
            statsCollector.saveTestResult(type, time, TestExecutionResult.SKIPPED_MOCK_LOCATION)
            return false
        }

        val config = RemoteConfig.config
        val remoteLocationConfig = config?.locationConfig

        // The defaults of 5000 ms and 100 m apply whenever the remote config, or its location
        // section, is absent.
        val maxLocationAgeMs = remoteLocationConfig?.maxLocationAgeMs ?: 5000L
        val maxAccuracyMeters = remoteLocationConfig?.maxAccuracyMeters ?: 100f

        // The comparison is strict, so an age of exactly 5000 ms with the default limit still
        // passes.
        if (gnssAge > maxLocationAgeMs) {
            statsCollector.saveTestResult(type, time, TestExecutionResult.SKIPPED_LOCATION_MAX_AGE)
            return false
        }

        // A missing accuracy value is treated like an insufficient one.
        if (accuracy == null || accuracy > maxAccuracyMeters) {
            // An accuracy exactly equal to the limit passes, because only larger values are
            // rejected.
            statsCollector.saveTestResult(
                type,
                time,
                TestExecutionResult.SKIPPED_LOCATION_MAX_ACCURACY
            )
            return false
        }
        return true
    }

    /** Checks if the device display is active. */
    private fun isScreenInteractive(): Boolean {
        // Comparing with true maps a null PowerManager to false.
        return powerManager?.isInteractive == true
    }

    /** Logs the status of a measurement attempt to the internal execution logs. */
    private fun logExecution(type: MeasurementType, time: TrueTime, result: TestExecutionResult) {
        // Behaves the same as calling saveTestResult directly. Only the speed test's failure path
        // uses it.
        statsCollector.saveTestResult(type, time, result)
    }

    /**
     * Persists a multi-latency test result and its full diagnostic context into the database.
     */
    private fun persistMultiLatencyTestResult(
        result: MultiLatencyTestResult,
        time: TrueTime,
        info: NetworkInfo?
    ) {
        // The context is gathered after the test has finished, so it can differ from the state
        // seen by the pre-execution checks. For example, the location snapshot is fetched again
        // here.
        try {
            val standbyBucket = usageCollector.getStandbyBucket()
            val instanceId = identityManager.getOrCreateInstanceId()
            val permissions = permissionCollector.getGrantedPermissions()
            val appPackageName = systemInfoCollector.getGeneralInfo().appPackageName
            val mobileSnapshot = collectionManager.mobileCollector.getMobileSnapshot()
            val wifiSnapshot = collectionManager.wiFiCollector.getWiFiSnapshot()
            val connectivityType =
                collectionManager.connectivityCollector.getCurrentConnectivityInfo().type
            val locationSnapshot = collectionManager.locationCollector.getLocationSnapshot()

            // Bundles the test result, the masked ISP info and the device context into one sample.
            // This is the only place the multi-latency result is persisted.
            val testResult = MultiLatencyTestSample(
                multiLatencyTest = result,
                ispNetworkInfo = info,
                mobileSnapshot = mobileSnapshot,
                wifiSnapshot = wifiSnapshot,
                connectivityType = connectivityType,
                standbyBucket = standbyBucket,
                time = time,
                instanceId = instanceId,
                grantedPermissions = permissions,
                locationSnapshot = locationSnapshot,
                appPackageName = appPackageName
            )
            // Stored under MULTI_LATENCY_TEST. Any exception from this call or from the collectors
            // above reaches performMultiLatencyTest's catch.
            dbHelper.insertMeasurement(MeasurementType.MULTI_LATENCY_TEST, testResult)
        } catch (e: Exception) {
            // Persistence failures are passed on to the caller.
            throw e
        }
    }

    /** Enforces periodicity and monthly quota limits. */
    private fun shouldExecuteBasedOnQuota(
        maxExecutions: Int,
        currentCount: Int,
        firstRun: Long,
        resetStart: (Long) -> Unit,
        resetCount: (Int) -> Unit,
        time: TrueTime,
        type: MeasurementType,
        monthStart: Long
    ): Boolean {
        val currentTime = time.timestamp
        // A non-positive limit from remote config disables the bucket. It is recorded as missing
        // config, not as an exhausted quota.
        if (maxExecutions <= 0) {
            statsCollector.saveTestResult(type, time, TestExecutionResult.SKIPPED_NO_CONFIG)
            return false
        }
        // The count check applies only while the window is current. An expired window is reset
        // below.
        if (currentCount >= maxExecutions && firstRun != 0L && (currentTime - firstRun) < THIRTY_DAYS_MS) {
            // For example, with a limit of 4, a count of 4 and a window that started 10 days ago,
            // the run is skipped. If the same window had started 31 days ago, the run would go to
            // the reset branch instead.
            statsCollector.saveTestResult(type, time, TestExecutionResult.SKIPPED_QUOTA)
            return false
        }
        // firstRun is the bucket's window start. An unset value of 0, or an age of 30 days or
        // more, sends the call to the reset branch below.
        if (firstRun != 0L && (currentTime - firstRun) < THIRTY_DAYS_MS) {
            // monthStart comes from the separate first-start key that updateFirstRun maintains,
            // not from firstRun. Within the window, QuotaTracker's hasRemaining makes the final
            // decision.
            val quotaTracker = QuotaTracker(currentTime, maxExecutions, monthStart)
            val shouldExecute = quotaTracker.hasRemaining(currentCount)
            val quota = quotaTracker.remainingCount(currentCount)

            if (shouldExecute) {
                return true
            }

            statsCollector.saveTestResult(type, time, TestExecutionResult.SKIPPED_QUOTA)
            return false
        } else {
            // Resets the window to now and the count to 0, then allows the run. The caller reads
            // the count only after this method returns, so the next successful run stores a count
            // of 1.
            resetStart(currentTime)
            resetCount(0)
            return true
        }
    }

    /**
     * Keeps a per-bearer first-start timestamp in a key separate from the quota window start. The
     * stored value is read back as monthStart in later quota checks.
     */
    private fun updateFirstRun(preferences: SdkPreferences, isMobile: Boolean, time: TrueTime) {
        if (isMobile) {
            // The timestamp is replaced only when it is unset or more than 30 days old. Within the
            // window, the stored value is left alone, so repeated successes do not move it.
            if (
                preferences.dbHelper.getLong("bg_speedtest_mobile_first_start", 0L) == 0L
                ||
                time.timestamp - preferences.dbHelper.getLong("bg_speedtest_mobile_first_start", 0L) > THIRTY_DAYS_MS
            ) {
                preferences.dbHelper.putLong("bg_speedtest_mobile_first_start", time.timestamp)
            }
        } else {
            if (
                preferences.dbHelper.getLong("bg_speedtest_wifi_first_start", 0L) == 0L
                ||
                time.timestamp - preferences.dbHelper.getLong("bg_speedtest_wifi_first_start", 0L) > THIRTY_DAYS_MS
            ) {
                preferences.dbHelper.putLong("bg_speedtest_wifi_first_start", time.timestamp)
            }
        }
    }


    /**
     * Executes a background speed measurement through the specialized speed test engine.
     *
     * This orchestrator:
     * 1. Validates environmental constraints (screen status, location freshness).
     * 2. Categorizes the active connectivity as Mobile or WiFi to select the appropriate quota bucket.
     * 3. Enforces monthly execution quotas based on remote configuration parameters.
     * 4. Configures and executes the full speed assessment (download/upload).
     * 5. Updates the execution count and timestamps on successful completion.
     */
    suspend fun performBackgroundSpeedTest(time: TrueTime) {
        // currentTime is captured once, at entry. The last-run time stored later therefore
        // reflects when the call started, not when the test finished.
        val type = MeasurementType.SPEED_TEST
        val currentTime = time.timestamp

        // The VPN check runs before any other check, so VPN_ACTIVE takes precedence over every
        // other skip reason.
        if (VpnDetector.isVpnActive(appContext)) {
            statsCollector.saveTestResult(type, time, TestExecutionResult.VPN_ACTIVE)
            return
        }

        val connectivityInfo = try {
            collectionManager.getConnectivityInfo()
        } catch (e: Exception) {
            // An exception while reading connectivity aborts the speed test. The multi-latency
            // test handles the same failure by falling back to NONE instead.
            statsCollector.saveTestResult(type, time, TestExecutionResult.FAILED_CONNECTIVITY)
            return
        }

        val isMobile = connectivityInfo.type == ConnectivityType.MOBILE
        val isWiFi = connectivityInfo.type == ConnectivityType.WIFI

        // Only mobile and WiFi have quota buckets, so any other connectivity type is skipped here.
        if (!isMobile && !isWiFi) {
            statsCollector.saveTestResult(
                type, time, TestExecutionResult.SKIPPED_NO_WIFI_OR_MOBILE
            )
            return
        }

        val speedTestConfig =
            RemoteConfig.config?.speedTestBackgroundConfig

        if (speedTestConfig == null) {
            statsCollector.saveTestResult(type, time, TestExecutionResult.SKIPPED_NO_CONFIG)
            return
        }

        // No intervalMinutes is passed. Because originType is SPEED_TEST, only the screen and
        // location checks apply.
        val isGeneralConstraintOk = checkPreExecutionConstraints(
            type = type,
            time = time,
            lastRun = p3SharedPrefs.getLastBackgroundSpeedTestTime(),
            originType = type
        )
        if (!isGeneralConstraintOk) return


        // The else branch is the WiFi bucket, since every other connectivity type has already
        // returned. Each bucket has its own limit, count key and window keys.
        val isQuotaOk = if (isMobile) {
            shouldExecuteBasedOnQuota(
                maxExecutions = speedTestConfig.maximumExecutionPerMonthMobile,
                currentCount = p3SharedPrefs.getBgSpeedTestCountMobile(),
                firstRun = p3SharedPrefs.getBgSpeedTestMonthStartMobile(),
                resetStart = { p3SharedPrefs.dbHelper.putLong("bg_speed_test_month_start_mobile", it) },
                resetCount = { p3SharedPrefs.dbHelper.putInt("bg_speed_test_count_mobile", it) },
                time = time,
                type = type,
                monthStart = p3SharedPrefs.getBgSpeedtestMobileFirstStart()
            )
        } else {
            shouldExecuteBasedOnQuota(
                maxExecutions = speedTestConfig.maximumExecutionPerMonthWiFi,
                currentCount = p3SharedPrefs.getBgSpeedTestCountWifi(),
                firstRun = p3SharedPrefs.getBgSpeedTestMonthStartWifi(),
                resetStart = { p3SharedPrefs.dbHelper.putLong("bg_speed_test_month_start_wifi", it) },
                resetCount = { p3SharedPrefs.dbHelper.putInt("bg_speed_test_count_wifi", it) },
                time = time,
                type = type,
                monthStart = p3SharedPrefs.getBgSpeedtestWifiFirstStart()
            )
        }

        if (!isQuotaOk) return

        // The count is read after the quota check, so a window reset inside
        // shouldExecuteBasedOnQuota is reflected here as 0.
        val currentCount =
            if (isMobile) p3SharedPrefs.getBgSpeedTestCountMobile() else p3SharedPrefs.getBgSpeedTestCountWifi()

        val engine = SdkFactory.createSpeedTestEngine(appContext)

        // Copies the remote background settings field by field into the engine's config, without
        // adjusting any values.
        val config = SpeedTestConfig(
            downloadUrl = speedTestConfig.downloadUrl,
            uploadUrl = speedTestConfig.uploadUrl,
            latencyHost = speedTestConfig.latencyHost,
            durationMs = speedTestConfig.durationMs,
            warmUpMs = speedTestConfig.warmUpMs,
            initialThreadCount = speedTestConfig.initialThreadCount,
            maxThreadCount = speedTestConfig.maxThreadCount,
            bufferSize = speedTestConfig.bufferSize,
            updateIntervalMs = speedTestConfig.updateIntervalMs,
            thresholdMediumBps = speedTestConfig.thresholdMediumBps,
            thresholdHighBps = speedTestConfig.thresholdHighBps
        )

        try {
            val result = engine.runFullTest(
                config = config,
                origin = TestOrigin.BACKGROUND,
            )

            // A null result is recorded as a connectivity-type change. No counters or timestamps
            // are written in that case.
            if (result == null) {
                statsCollector.saveTestResult(
                    type,
                    time,
                    TestExecutionResult.FAILED_CONNECTIVITY_TYPE_CHANGED
                )
                return
            }

            // For example, a current count of 2 is stored as 3. The counter moves only after the
            // engine returns a result.
            val newCount = currentCount + 1

            // Update quota and last run time
            if (isMobile) {
                p3SharedPrefs.dbHelper.putInt("bg_speed_test_count_mobile", newCount)
            } else {
                p3SharedPrefs.dbHelper.putInt("bg_speed_test_count_wifi", newCount)
            }

            // Only this success path writes the last-run time, so skips and failures do not delay
            // the next attempt.
            p3SharedPrefs.setLastBackgroundSpeedTestTime(currentTime)

            updateFirstRun(p3SharedPrefs, isMobile, time)

            statsCollector.saveTestResult(type, time, TestExecutionResult.SUCCESS)

        } catch (e: Exception) {
            // Any exception from the engine run or from the preference writes lands here. Writes
            // completed before the exception are not rolled back.
            logExecution(type, time, TestExecutionResult.FAILED_EXECUTION)
        }
    }

    /**
     * Runs a latency diagnostic against the configured hosts, attaching masked ISP information
     * when the device is on WiFi. Unlike the speed test, it has no quota and is limited only by
     * its execution interval.
     */
    suspend fun performMultiLatencyTest(time: TrueTime) {
        val type = MeasurementType.MULTI_LATENCY_TEST
        val currentTime = time.timestamp

        if (VpnDetector.isVpnActive(appContext)) {
            statsCollector.saveTestResult(type, time, TestExecutionResult.VPN_ACTIVE)
            return
        }

        val remoteConfig = RemoteConfig
        val remoteMultiLatencyConfig =
            remoteConfig.config?.multiLatencyTestConfig

        // An empty host list counts as missing config, so the diagnostics runner is never called
        // with no targets.
        if (remoteMultiLatencyConfig == null || remoteMultiLatencyConfig.targetHosts.isEmpty()) {
            statsCollector.saveTestResult(type, time, TestExecutionResult.SKIPPED_NO_CONFIG)
            return
        }
        // A null or zero executionIntervalMinutes means the feature is disabled, and the result is
        // recorded as SKIPPED_NOT_ENABLED.
        val isConstrainOk = checkPreExecutionConstraints(
            type = type,
            time = time,
            lastRun = p3SharedPrefs.getLastMultiLatencyTestTime(),
            intervalMinutes = remoteMultiLatencyConfig.executionIntervalMinutes,
            originType = type
        )
        if (!isConstrainOk) return

        // When privacy settings are absent, a default PrivacyConfig is used, so masking always
        // receives a config.
        val privacyConfig =
            remoteConfig.config?.privacyConfig ?: PrivacyConfig()

        // On failure, the test continues as NONE, which only suppresses the ISP lookup below.
        val connectivityInfo: ConnectivityInfo = try {
            collectionManager.getConnectivityInfo()
        } catch (e: Exception) {
            ConnectivityInfo(ConnectivityType.NONE)
        }

        // ISP details are fetched only on WiFi. On any other connectivity type, the stored sample
        // carries null network info.
        val networkInfo = if (connectivityInfo.type == ConnectivityType.WIFI) {
            // The callback output is ignored.
            NetworkInfoFetcher.fetchNetworkInfo { }
        } else {
            null
        }
        // Masking happens before persistence, so raw addresses from the fetcher are never passed
        // to the database sample.
        val maskedNetworkInfo = networkInfo?.let { IpMasker.maskIpAddress(it, privacyConfig) }

        val multiLatencyTestEngine = SdkFactory.createDiagnosticsRunner()
        try {
            // The host list and the traceroute flag come straight from remote config.
            val testResult = multiLatencyTestEngine.runTests(
                hosts = remoteMultiLatencyConfig.targetHosts,
                performTraceroute = remoteMultiLatencyConfig.performTraceroute
            )

            // A persistence error is thrown to the catch below, so SUCCESS and the last-run time
            // are recorded only if the insert succeeds.
            persistMultiLatencyTestResult(testResult, time, maskedNetworkInfo)

            // The next interval is counted from the call's start time, which is set only after the
            // insert succeeds.
            p3SharedPrefs.setLastMultiLatencyTestTime(currentTime)

            statsCollector.saveTestResult(type, time, TestExecutionResult.SUCCESS)

        } catch (e: Exception) {
            // This one catch covers failures in the diagnostics run, in the context gathering and
            // in the database insert.
            statsCollector.saveTestResult(type, time, TestExecutionResult.FAILED_EXECUTION)
        }
    }


}
