/*
 * Measures upload throughput by sending a PUT of zero-filled chunks while a CountDownTimer samples
 * the device-wide transmitted byte counter from TrafficStats. start() snapshots the counter,
 * submits runUpload to a one-thread executor and starts the timer. Each tick turns the byte delta
 * since the previous tick into one speed sample. The run ends at whichever comes first: the upload
 * returning or failing, the timer running out, or the sample list reaching maxSamples. finishTest
 * then stops both, adds a partial last sample and hands a PerformanceSample to endTest. The timer
 * callbacks and the upload thread share measurement, speeds and lastTxBytes.
 */
package de.zenrevan

import android.net.TrafficStats
import android.os.CountDownTimer
import de.sellemex.data.impl.PerformanceSample
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownServiceException
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.Unit
import kotlin.math.ceil

class UploadTest (
    val url:String,
    val endTest: (TransferDirection, PerformanceSample) -> Unit,
    val durationMs:Long,
    val sizeMb:Short,
    val tickIntervalMs:Long,
    val connectTimeout:Int,
    val readTimeout:Int
) {
    private val logTag = "UploadTest"
    private var timer:CountDownTimer
    private var executor:ExecutorService
    private var measurement:PerformanceData
    var running = false
    private var finished = false

    /**
     * durationMs is divided as a Double, so ceil rounds a partial interval up: 10000 / 3000 gives 4.
     */
    private val maxSamples: Int = ceil(durationMs.toDouble() / tickIntervalMs).toInt()

    /**
     * Holds the counter value at the previous tick; it is -1 before start, and it is set to 0 when
     * the sample cap ends the test so that stop() adds no partial sample.
     */
    private var lastTxBytes:Long = -1
    private var lastTickTime= System.currentTimeMillis()
    /**
     * One entry per sample, in kibibits per second, copied into the PerformanceSample when the
     * test finishes.
     */
    private var speeds=ArrayList<Int>()

    init {
        executor = Executors.newFixedThreadPool(1)
        measurement = PerformanceData(TransferDirection.UPLOAD)

        // set the countdown timer
        timer = object : CountDownTimer(durationMs, tickIntervalMs){
            override fun onFinish() {
                finishTest(ResultCode.TIMEOUT)
            }

            override fun onTick(p0: Long) {
                if (TrafficStats.getTotalTxBytes() - measurement.startData > sizeMb * 1_000_000) {
                    Logger.debugFormat(logTag,"Test stopped from CountDownTimer")
                }

                val txBytes = TrafficStats.getTotalTxBytes()
                // Kept so that stop() can measure the partial interval since the last tick.
                lastTickTime = System.currentTimeMillis()

                Logger.debugFormat(logTag,"Upload for $tickIntervalMs ms: ${txBytes - measurement.startData}")
                // The nominal tick length is passed rather than the measured gap, so a late tick
                // still counts as one full interval.
                calculateSpeed(txBytes - lastTxBytes, tickIntervalMs)

                lastTxBytes = txBytes
            }
        }
    }

    private fun calculateSpeed(diffBytes: Long, diffMillis: Long) {
        // Rejects deltas at the Long limits, non-positive durations and durations longer than one
        // tick, such as a stop() long after the last tick; those produce no sample.
        if (!(diffBytes == Long.MIN_VALUE || diffBytes == Long.MAX_VALUE || diffMillis <= 0 || diffMillis > tickIntervalMs)) {
            if (speeds.size < maxSamples) {
                // Bytes to kibibits per second: 512,000 bytes in 1000 ms gives 512000 * 8 / 1.0 /
                // 1024 = 4000.
                val speedInBits = Math.rint(diffBytes * 8.0 / (diffMillis / 1000.0) / 1024.0).toInt()
                Logger.debugFormat(logTag,"calculateSpeedOnTick - calculated speed = $speedInBits")
                speeds.add(speedInBits)
            } else {
                Logger.debugFormat(logTag,"calculateSpeedOnTick - Exited on second check!")
                // exit timer
                lastTxBytes = 0
                finishTest(ResultCode.TIMEOUT)
            }
        } else {
            Logger.debugFormat(logTag,"calculateSpeedOnTick - Exited on fist check!")
        }
    }

    /**
     * Runs from the timer's onFinish, from calculateSpeed and from the upload thread; stop() comes
     * first so the final partial sample lands in speeds before they are copied. It holds the
     * timer's lock, as CountDownTimer's onTick and onFinish do, so a run is reported once.
     */
    fun finishTest(testResult:ResultCode) = synchronized(timer) {
        // The flag is cleared only in start(), so later calls from the timer or the upload thread
        // return without reporting again.
        if (finished) return@synchronized
        finished = true
        // end test profile
        stop()
        measurement.testEnded = System.currentTimeMillis()
        measurement.endData = TrafficStats.getTotalTxBytes()

        val result = PerformanceSample(
                measurement.testType,
                testResult,
                measurement.network,
                measurement.testInitiated,
                measurement.testStarted,
                measurement.testEnded,
                measurement.startData,
                measurement.endData,
                speeds.toIntArray(),
                TrackingController.get().getPerformanceTestTime(),
                measurement.responseCode
        )

        endTest(measurement.testType, result)

        // reset measurement
        measurement = PerformanceData(TransferDirection.UPLOAD)
        Logger.debugFormat(logTag,"Data flow: $speeds")
    }

    fun isRunning(): Boolean {
        return running
    }

    private fun startUpload() {
        // upload
        val uploadCallable = Callable {
            runUpload()
        }
        executor.submit(uploadCallable)
    }

    fun start(){
        // check if executor has shut down
        if (executor.isShutdown) {
            executor = Executors.newFixedThreadPool(1)
        }

        measurement = PerformanceData(TransferDirection.UPLOAD)
        measurement.network = Utils.getNetworkType()
        running = true
        finished = false
        measurement.testInitiated = System.currentTimeMillis()
        // The counter is read before the upload is submitted and is copied into lastTxBytes, so
        // the first tick measures from the start of the run.
        measurement.startData = TrafficStats.getTotalTxBytes()
        speeds = ArrayList()
        lastTxBytes = measurement.startData

        //start threads & timer
        startUpload()
        timer.start()
    }

    fun stop(){
        executor.shutdown()
        timer.cancel()
        running = false

        // Adds the bytes sent since the last tick as a final sample; calculateSpeed drops it if
        // the gap exceeds one tick interval.
        if(lastTxBytes > 0 && speeds.size < maxSamples) {
            val diff = TrafficStats.getTotalTxBytes() - lastTxBytes
            calculateSpeed(diff, System.currentTimeMillis() - lastTickTime)
        }
    }

    /**
     * Runs on the executor thread, and each normal or Exception path ends in finishTest: SUCCESS
     * only for HTTP 200, ERROR for other codes, or a result picked by the exception type.
     */
    private fun runUpload() {
        var urlConnection: HttpURLConnection? = null
        // The catch clauses run from specific to general: MalformedURLException,
        // SocketTimeoutException and UnknownServiceException all extend IOException, so they must
        // come before the IOException clause to keep their own result codes.
        try {
            val url = URL(url)
            urlConnection = url.openConnection() as HttpURLConnection
            val chunkSize = 1024
            val data = ByteArray(chunkSize)
            urlConnection.doOutput = true
            urlConnection.doInput = false
            urlConnection.allowUserInteraction = false
            urlConnection.useCaches = false
            urlConnection.requestMethod = "PUT"
            urlConnection.connectTimeout = connectTimeout
            urlConnection.readTimeout = readTimeout

            urlConnection.outputStream.use {
                measurement.testStarted = System.currentTimeMillis()
                // Chunks are 1024 bytes, so sizeMb 5 sends 5000 chunks (5,120,000 bytes) and
                // sizeMb 50 sends 1000 chunks (1,024,000 bytes); a zero or negative size gives an
                // empty loop.
                val nrOfChunks = if (sizeMb <= 20) {
                     1000 * sizeMb // for sizes up to 20 MB we upload 1000 chunks per MB
                } else {
                    1000 // in all other cases we'll upload only 1000 chunks = ~1MB
                }
                for (chunk in 0 until nrOfChunks) {
                    it.write(data, 0, chunkSize)
                }

                it.flush()
            }

             // Reading responseCode waits for the server's reply, subject to readTimeout.
             measurement.responseCode = urlConnection.responseCode
            Logger.debugFormat(logTag,"Response code ${measurement.responseCode}")

            urlConnection.disconnect()

            if ( measurement.responseCode == 200){
                finishTest(ResultCode.SUCCESS)
            } else {
                finishTest(ResultCode.ERROR)
            }

        } catch (e: MalformedURLException) {
            if(urlConnection != null) {
                // If reading the code also throws, the value already stored is kept.
                measurement.responseCode = runCatching { urlConnection.responseCode }.getOrDefault(measurement.responseCode)
            }
            urlConnection?.disconnect()
            finishTest(ResultCode.URL_ERROR)
        } catch (e: SocketTimeoutException) {
            if(urlConnection != null) {
                measurement.responseCode = runCatching { urlConnection.responseCode }.getOrDefault(measurement.responseCode)
            }
            urlConnection?.disconnect()
            finishTest(ResultCode.TIMEOUT)
        } catch (e: UnknownServiceException) {
            if(urlConnection != null) {
                measurement.responseCode = runCatching { urlConnection.responseCode }.getOrDefault(measurement.responseCode)
            }
            urlConnection?.disconnect()
            finishTest(ResultCode.USE_ERROR)
        } catch (e: IOException) {
            if(urlConnection != null) {
                measurement.responseCode = runCatching { urlConnection.responseCode }.getOrDefault(measurement.responseCode)
            }
            urlConnection?.disconnect()
            finishTest(ResultCode.IO_ERROR)
        }
        catch (e: Exception) {
            if(urlConnection != null) {
                measurement.responseCode = runCatching { urlConnection.responseCode }.getOrDefault(measurement.responseCode)
            }
            urlConnection?.disconnect()
            Logger.warnFormat(logTag,"Exception raised: ${e.localizedMessage}")
            finishTest(ResultCode.ERROR)
        }
    }
}
