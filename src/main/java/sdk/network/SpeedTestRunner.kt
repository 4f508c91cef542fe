/*
 * Runs one speed test on a shared engine: it publishes the caller's job and listener on the
 * engine, then measures latency, download and upload in that order and reports each phase to the
 * listener. Connectivity, Wi-Fi and mobile snapshots are taken before and after the measurements,
 * so a change of network type can discard the result. Failed runs return sentinel results with
 * latency -1 and the success flag false. The engine's job and listener fields are cleared on every
 * exit, including the early mock-location return.
 */
package sdk.network

import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import sdk.data.enums.TestOrigin
import sdk.data.model.ConnectivityInfo
import sdk.data.model.ConnectivityType
import sdk.data.model.network.NetworkInfo
import sdk.data.model.test.SpeedTestResult
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.doh.DnsOverHttpClient
import sdk.network.data.remote.doh.IpVersion
import sdk.network.data.remote.model.PrivacyConfig
import sdk.network.data.remote.network.HiveApi
import sdk.network.data.remote.speedtest.SpeedTestConfig
import sdk.network.data.remote.speedtest.SpeedTestEngine
import sdk.network.data.remote.speedtest.SpeedTestListener
import sdk.network.data.remote.speedtest.SpeedTestPhase

class SpeedTestRunner(
    private val engine: SpeedTestEngine,
    private val config: SpeedTestConfig,
    private val origin: TestOrigin,
    private val listener: SpeedTestListener?
) {
    /**
     * Returns null when the network type changed during the test. Cancellation propagates as an
     * exception rather than a result.
     */
    suspend fun run(scope: CoroutineScope): SpeedTestResult? {
        // Can be null if the scope's context carries no Job.
        engine.activeTestJob = scope.coroutineContext[Job]
        engine.currentListener = listener
        listener?.onPhaseChanged(SpeedTestPhase.IDLE)

        // No test is run while the location is mocked
        val locationSnapshot = engine.locationCollector.getLocationSnapshot()
        // A null snapshot is not treated as mocked, so the test still runs without a location.
        if (locationSnapshot?.isMock == true) {
            engine.activeTestJob = null
            engine.currentListener = null
            // This return is outside the try block, so the finally block does not run and the
            // fields are cleared by hand above.
            return SpeedTestResult(-1, 0, 0, 0, false, emptyList(), emptyList())
        }

        val remoteConfig = RemoteConfig.config
        // If no remote config is loaded, masking uses the PrivacyConfig defaults.
        val privacyConfig = remoteConfig?.privacyConfig ?: PrivacyConfig()

        try {
            // A failed lookup counts as NONE, and the end lookup uses the same fallback, so two
            // failures compare as equal types.
            val connectivityStart = try {
                engine.collectionManager.getConnectivityInfo()
            } catch (e: Exception) {
                ConnectivityInfo(ConnectivityType.NONE)
            }
            val wifiStart = engine.collectionManager.collectWiFiInfo()
            val mobileStart = engine.collectionManager.collectMobileSnapshot()

            var maskedNetworkInfo: NetworkInfo? = null
            // Network info is fetched only on Wi-Fi, and a failed fetch leaves it null.
            if (connectivityStart.type == ConnectivityType.WIFI) {
                HiveApi.getNetworkInfo().getOrNull()?.let { networkInfo ->
                    maskedNetworkInfo = IpMasker.maskIpAddress(networkInfo, privacyConfig)
                }
            }

            val downloadUrl = URL(config.downloadUrl)
            val uploadUrl = URL(config.uploadUrl)

            val dnsClient = DnsOverHttpClient()
            // Resolves the download host to IPv4 over DNS-over-HTTPS on the IO dispatcher, and the
            // answer goes into the result.
            val dnsResult = withContext(Dispatchers.IO) {
                dnsClient.resolve(downloadUrl.host, IpVersion.V4)
            }

            // Throws CancellationException if the job was cancelled, which stops the run before
            // the next phase starts.
            scope.ensureActive()
            listener?.onPhaseChanged(SpeedTestPhase.LATENCY)
            val (latencyMs, jitterMs) = engine.measureLatency(config.latencyHost)

            // A latency of -1 means the measurement failed, so both throughput phases are skipped.
            if (latencyMs == -1L) {
                listener?.onPhaseChanged(SpeedTestPhase.ERROR)
                return SpeedTestResult(-1, 0, 0, 0, false, emptyList(), emptyList())
            }

            scope.ensureActive()
            listener?.onPhaseChanged(SpeedTestPhase.DOWNLOAD)
            val downloadData = engine.runThroughputPhase(
                isDownload = true,
                url = config.downloadUrl,
                hostHeader = downloadUrl.host,
                config = config,
                listener = listener
            )
            val (downloadThroughputKbps, downloadSamples) = downloadData

            scope.ensureActive()
            listener?.onPhaseChanged(SpeedTestPhase.UPLOAD)
            val uploadData = engine.runThroughputPhase(
                isDownload = false,
                url = config.uploadUrl,
                hostHeader = uploadUrl.host,
                config = config,
                listener = listener
            )
            val (uploadThroughputKbps, uploadSamples) = uploadData

            val connectivityEnd = try {
                engine.collectionManager.getConnectivityInfo()
            } catch (e: Exception) {
                ConnectivityInfo(ConnectivityType.NONE)
            }
            val wifiEnd = engine.collectionManager.collectWiFiInfo()
            val mobileEnd = engine.collectionManager.collectMobileSnapshot()
            val standbyBucket = engine.usageCollector.getStandbyBucket()

            val result = SpeedTestResult(
                latencyMs,
                jitterMs,
                downloadThroughputKbps,
                uploadThroughputKbps,
                true,
                downloadSamples,
                uploadSamples,
                dnsResult,
            )

            // A change of network type during the test invalidates the sample
            if (connectivityStart.type != connectivityEnd.type) {
                // Both throughput phases have already run, but nothing is persisted and the
                // listener gets neither COMPLETED nor the result.
                return null
            }

            // The start and end types are equal here because of the check above.
            engine.persistResult(
                finalResult = result,
                networkInfo = maskedNetworkInfo,
                conType = connectivityStart.type,
                otherConType = connectivityEnd.type,
                wifiSnapshotStart = wifiStart,
                wifiSnapshotEnd = wifiEnd,
                mobileSnapshotStart = mobileStart,
                mobileSnapshotEnd = mobileEnd,
                origin = origin,
                bucket = standbyBucket,
                location = locationSnapshot
            )

            listener?.onPhaseChanged(SpeedTestPhase.COMPLETED)
            listener?.onTestFinished(result)
            return result
        } catch (e: Exception) {
            // kotlinx's CancellationException aliases this class, so rethrowing lets coroutine
            // cancellation propagate instead of becoming a failed result.
            if (e is CancellationException) {
                throw e
            }
            // Jitter -1 sets an unexpected exception apart from a mock-location or latency
            // failure, which both report jitter 0.
            return SpeedTestResult(-1, -1, 0, 0, false, emptyList(), emptyList())
        } finally {
            // Runs after every return or throw inside the try block, so no finished or cancelled
            // test leaves a stale job or listener on the engine.
            engine.activeTestJob = null
            engine.currentListener = null
        }
    }
}
