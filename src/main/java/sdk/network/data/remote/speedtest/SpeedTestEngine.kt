/*
 * Measures network latency and download and upload throughput, and stores finished results as
 * speed-test rows in the local database. The runFullTest entry points pass the engine itself, a
 * config and a listener to SpeedTestRunner on the Default dispatcher. runThroughputPhase starts
 * blocking HTTP workers on the IO dispatcher that add to one shared AtomicLong until a common end
 * time. Every 500 ms it samples that counter and adds workers when throughput crosses the config
 * thresholds. reset cancels activeTestJob and returns the listener to IDLE.
 */
package sdk.network.data.remote.speedtest

import androidx.annotation.Keep
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import kotlin.jvm.Volatile
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sdk.data.SpeedTestSample
import sdk.data.enums.MeasurementType
import sdk.data.enums.StandbyBucket
import sdk.data.enums.TestOrigin
import sdk.data.model.ConnectivityType
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.network.NetworkInfo
import sdk.data.model.systemInfo.SystemInfo
import sdk.data.model.test.MeasurementPoint
import sdk.data.model.test.SpeedTestResult
import sdk.data.model.wifi.WiFiSnapshot
import sdk.network.CrowdDatabaseHelper
import sdk.network.IdentityManager
import sdk.network.PermissionCollector
import sdk.network.SpeedTestRunner
import sdk.network.SystemInfoCollector
import sdk.network.TrueTimeSource
import sdk.network.UsageStatsCollector
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.network.HiveApi
import sdk.network.data.remote.ping.PingClient
import sdk.network.data.remote.ping.defaultPingPort
import sdk.network.repository.collectors.location.LocationCollector

/**
 * Network speed test engine measuring latency and download/upload throughput.
 */
@Keep
class SpeedTestEngine internal constructor(
    private val identityManager: IdentityManager,
    private val dbHelper: CrowdDatabaseHelper,
    internal val collectionManager: CollectionManager,
    private val hiveApi: HiveApi,
    internal val usageCollector: UsageStatsCollector,
    private val permissionCollector: PermissionCollector,
    private val trueTimeCollector: TrueTimeSource,
    private val systemInfoCollector: SystemInfoCollector,
    internal val locationCollector: LocationCollector

) {

    /**
     * Job of the test currently running, if any; reset cancels it and clears it to null.
     */
    var activeTestJob: Job? = null
    /**
     * Listener that reset notifies with IDLE just before clearing it.
     */
    internal var currentListener: SpeedTestListener? = null

    /**
     * A 1 MiB block of random bytes, built on first use and read by every upload worker at moving
     * offsets.
     */
    private val randomUploadBuffer: ByteArray by lazy {
        ByteArray(1024 * 1024).apply { Random.nextBytes(this) }
    }

    /**
     * Averages the samples after dropping the lowest 10 percent; only the low end is cut. For 10
     * samples, index 0 is dropped and the other 9 are averaged. With fewer than 5 samples the
     * plain average is used, and an empty list gives 0.
     */
    fun calculateTrimmedMean(list: List<Long>): Long {
        if (list.size < 5) return if(list.isEmpty()) 0L else list.average().toLong()
        val sorted = list.sorted()
        val slice = sorted.subList((sorted.size * 0.1).toInt(), sorted.size)
        return slice.average().toLong()
    }

    /**
     * Only ever returns a count at least as large as currentThreads, so workers are added and
     * never removed. It aims for 16 or 8 workers, capped at the config's maxThreadCount.
     */
    fun calculateThreadTarget(bps: Long, currentThreads: Int, config: SpeedTestConfig): Int {
        // For example, with maxThreadCount 12 and 4 workers, a rate above thresholdHighBps gives
        // max(4, min(16, 12)) = 12. With only the medium threshold passed, the target is min(8,
        // 12) = 8.
        return when {
            bps > config.thresholdHighBps && currentThreads < config.maxThreadCount -> maxOf(currentThreads, minOf(16, config.maxThreadCount))
            bps > config.thresholdMediumBps && currentThreads < minOf(8, config.maxThreadCount) -> minOf(8, config.maxThreadCount)
            else -> currentThreads
        }
    }

    /**
     * Sets the Host header to the given name, which may differ from the URL's host, plus a fixed
     * browser-style User-Agent and no-cache. The connect and read timeouts are 5 seconds each.
     */
    private fun applyStandardConfiguration(connection: HttpURLConnection, host: String) {
        connection.setRequestProperty("Host", host)
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Mobile Safari/537.36")
        connection.setRequestProperty("Connection", "keep-alive")
        connection.setRequestProperty("Cache-Control", "no-cache")
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
    }

    fun downloadWorker(
        url: String,
        hostHeader: String,
        endTime: Long,
        byteCounter: AtomicLong,
        config: SpeedTestConfig
    ) {
        var connection: HttpURLConnection? = null
        try {
            // Each worker opens its own connection, so several workers run in parallel on separate
            // streams.
            connection = URL(url).openConnection() as HttpURLConnection

            // Check the server certificate against the Host header rather than the URL's host
            if (connection is HttpsURLConnection) {
                connection.hostnameVerifier = HostnameVerifier { _, session ->
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(hostHeader, session)
                }
            }

            applyStandardConfiguration(connection, hostHeader)
            connection.setRequestProperty("Accept", "*/*")

            // The end time is checked only between reads, so a worker can run past endTime by up
            // to the 5-second read timeout. Every chunk read is added to the shared counter that
            // the sampling loop reads.
            connection.inputStream.use { input ->
                val buf = ByteArray(config.bufferSize)
                while (System.currentTimeMillis() < endTime) {
                    val read = input.read(buf)
                    if (read == -1) break
                    byteCounter.addAndGet(read.toLong())
                }
            }
        } catch (e: Exception) {
            // Any error just ends this worker
            e.message
        } finally {
            // Runs whether the worker ended by time, by end of stream or by an exception.
            connection?.disconnect()
        }
    }

    fun uploadWorker(
        url: String,
        hostHeader: String,
        endTime: Long,
        byteCounter: AtomicLong,
        config: SpeedTestConfig
    ) {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection

            if (connection is HttpsURLConnection) {
                connection.hostnameVerifier = HostnameVerifier { _, session ->
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(hostHeader, session)
                }
            }

            // POST with a declared 1 GiB fixed length, so the body is streamed as written instead
            // of buffered in full.
            connection.doOutput = true
            connection.requestMethod = "POST"
            connection.setFixedLengthStreamingMode(1024 * 1024 * 1024)
            applyStandardConfiguration(connection, hostHeader)
            connection.setRequestProperty("Content-Type", "application/octet-stream")

            connection.outputStream.use { out ->
                var offset = 0
                while (System.currentTimeMillis() < endTime) {
                    // Each write sends bufferSize bytes of the random block starting at offset.
                    out.write(randomUploadBuffer, offset, config.bufferSize)
                    byteCounter.addAndGet(config.bufferSize.toLong())
                    // Wraps the offset modulo (block size minus bufferSize), so offset +
                    // bufferSize stays within the block. With a 1 MiB block and 64 KiB writes, the
                    // offset steps 0, 65536, and so on up to 917504, then returns to 0.
                    offset = (offset + config.bufferSize) % (randomUploadBuffer.size - config.bufferSize)
                }
                out.flush()
            }
        } catch (e: Exception) {
            // Any error just ends this worker
            e.message
        } finally {
            connection?.disconnect()
        }
    }



    /**
     * Returns the trimmed-mean rate in bytes per second and the timed samples. Both workers and
     * sampler stop at the same endTime, which is fixed before any worker starts.
     */
    suspend fun runThroughputPhase(
        isDownload: Boolean, url: String, hostHeader: String, config: SpeedTestConfig, listener: SpeedTestListener?
    ): Pair<Long, List<MeasurementPoint>> = coroutineScope {
        val phase = if (isDownload) SpeedTestPhase.DOWNLOAD else SpeedTestPhase.UPLOAD
        listener?.onPhaseChanged(phase)

        val endTime = System.currentTimeMillis() + config.durationMs
        val byteCounter = AtomicLong(0L)
        val instantSamples = mutableListOf<Long>()
        val points = mutableListOf<MeasurementPoint>()
        val startTime = System.currentTimeMillis()

        // Each new worker gets the same url, endTime and counter, so workers added later only run
        // for the time that remains.
        fun startWorkers(count: Int) {
            repeat(count) {
                launch(Dispatchers.IO) {
                    if (isDownload) {
                        downloadWorker(url, hostHeader, endTime, byteCounter, config)
                    } else {
                        uploadWorker(url, hostHeader, endTime, byteCounter, config)
                    }
                }
            }
        }

        var threadCount = config.initialThreadCount
        startWorkers(threadCount)

        var lastBytes = 0L
        var lastTime = System.currentTimeMillis()
        while (System.currentTimeMillis() < endTime) {
            // Sampling window: the rate is computed from the change in the counter since the
            // previous sample.
            delay(500)
            val now = System.currentTimeMillis()
            val elapsed = now - lastTime
            // Skips a sample when the clock has not advanced, so the rate is never divided by
            // zero.
            if (elapsed <= 0) continue
            val bytes = byteCounter.get()
            // Bytes per second over the last sampling window
            val currentBps = (bytes - lastBytes) * 1000 / elapsed
            lastBytes = bytes
            lastTime = now
            instantSamples.add(currentBps)
            // Each point records time since phase start, the window rate and the worker count
            // during that window.
            points.add(MeasurementPoint(now - startTime, currentBps, threadCount))

            // Dividing bytes per second by 125,000 gives megabits per second, rounded to two
            // decimals; 2,500,000 B/s becomes 20.0.
            val mbps = Math.round((currentBps / 125000.0) * 100.0) / 100.0

            // Fraction of the configured duration elapsed, capped at 1.
            val progress = ((now - startTime).toFloat() / config.durationMs).coerceAtMost(1f)
            if (isDownload) {
                listener?.onDownloadProgress(bytes, progress)
            } else {
                listener?.onUploadProgress(bytes, progress)
            }

            // The target never falls below threadCount, so only the difference is launched here.
            val newThreads = calculateThreadTarget(currentBps, threadCount, config)
            if (newThreads > threadCount) {
                startWorkers(newThreads - threadCount)
                threadCount = newThreads
            }
        }
        // Returns the trimmed mean in bytes per second and the samples. The coroutineScope still
        // waits for every worker after this value is taken.
        Pair(calculateTrimmedMean(instantSamples), points.toList())
    }

    private suspend fun internalRunFullTest(config: SpeedTestConfig, origin: TestOrigin, listener: SpeedTestListener? = null): SpeedTestResult? {
        // Hands the runner this engine and the Default-dispatcher scope as its coroutine scope.
        return withContext(Dispatchers.Default) { SpeedTestRunner(this@SpeedTestEngine, config, origin, listener).run(this) }
    }

    /**
     * Returns the average and jitter in milliseconds for one host. A failed ping or no result
     * gives (-1, 0), so -1 marks a failed measurement.
     */
    fun measureLatency(host: String): Pair<Long, Long> {
        val results = PingClient().pingAll(listOf(host), defaultPingPort(), 5, 2000)
        val result = results.firstOrNull()
        return if (result != null && result.success) {
            Pair(result.avgMs, result.jitterMs)
        } else {
            result?.error
            Pair(-1L, 0L)
        }
    }

    /**
     * Combines the result with device, identity, permission and trusted-time data into one
     * SpeedTestSample row.
     */
    suspend fun persistResult(
        finalResult: SpeedTestResult,
        networkInfo: NetworkInfo?,
        conType: ConnectivityType?,
        otherConType: ConnectivityType?,
        wifiSnapshotStart: WiFiSnapshot?,
        wifiSnapshotEnd: WiFiSnapshot?,
        mobileSnapshotStart: MobileSnapshot?,
        mobileSnapshotEnd: MobileSnapshot?,
        origin: TestOrigin,
        bucket: StandbyBucket,
        location: LocationSnapshot?
    ) {
        try {
            // Collection runs inside the try as well, so a failure here also means no row is
            // written.
            val timestampAuthority = trueTimeCollector.getTrueTime()
            val uuid = identityManager.getOrCreateInstanceId()
            val perms = permissionCollector.getGrantedPermissions()
            val info: SystemInfo = systemInfoCollector.getSystemInfo()
            val pkgName: String? = systemInfoCollector.getGeneralInfo().appPackageName

            val dbRow = SpeedTestSample(
                speedTest = finalResult,
                origin = origin,
                instanceId = uuid,
                systemInfo = info,
                time = timestampAuthority,
                standbyBucket = bucket,
                grantedPermissions = perms,
                appPackageName = pkgName,
                locationSnapshot = location,
                ispNetworkInfo = networkInfo,
                connectivityTypeStart = conType,
                connectivityTypeEnd = otherConType,
                wiFiSnapshotStart = wifiSnapshotStart,
                wiFiSnapshotEnd = wifiSnapshotEnd,
                mobileSnapshotStart = mobileSnapshotStart,
                mobileSnapshotEnd = mobileSnapshotEnd
            )
            // Any exception from collection or the insert is swallowed, so a failed save never
            // reaches the caller and leaves no row.
            dbHelper.insertMeasurement(MeasurementType.SPEED_TEST, dbRow)
        } catch (e: Exception) {}
    }

    /**
     * Can be called when no test is running; the null-safe calls make it a no-op apart from the
     * IDLE notice.
     */
    fun reset() {
        try {
            activeTestJob?.cancel()
            activeTestJob = null
        } catch (e: Exception) {
        } finally {
            // The listener is always told the engine is idle again
            currentListener?.onPhaseChanged(SpeedTestPhase.IDLE)
            currentListener = null
        }
    }

    suspend fun runFullTest(listener: SpeedTestListener? = null): SpeedTestResult? {
        // Throws IllegalStateException when the remote config holds no speed-test settings;
        // otherwise the test is marked as a FOREGROUND origin.
        val speedTestConfig = RemoteConfig.config?.speedTestConfig
            ?: throw IllegalStateException("SpeedTestConfig is not available. Ensure RemoteConfig has been fetched.")
        return internalRunFullTest(speedTestConfig, TestOrigin.FOREGROUND, listener)
    }

    /**
     * Lets internal callers supply their own config and origin instead of reading RemoteConfig.
     */
    internal suspend fun runFullTest(
        config: SpeedTestConfig,
        origin: TestOrigin,
        listener: SpeedTestListener? = null
    ): SpeedTestResult? {
        return internalRunFullTest(config, origin, listener)
    }

    companion object {
        /**
         * Volatile, so an instance set on one thread is seen by reads on other threads.
         */
        @Volatile
        var instance: SpeedTestEngine? = null
    }

}
