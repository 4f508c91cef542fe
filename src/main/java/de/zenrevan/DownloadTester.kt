package de.zenrevan

import android.net.TrafficStats
import android.os.CountDownTimer
import de.sellemex.data.impl.PerformanceSample
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownServiceException
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlin.Unit

/**
 * The [DownloadTester] performs a download test. The [start] function opens the download connection on a
 * worker thread and starts the [timer] using [CountDownTimer.start]. On every tick of the timer the
 * transferred bytes are counted and recorded as a data rate sample; when the download ends, fails or the
 * timer runs out, the metrics are passed to [endCallback].
 */
class DownloadTester(val url: String,
                     val endCallback: (TransferDirection, PerformanceSample) -> Unit,
                     val durationMs: Long,
                     val intervalMs: Long,
                     val connectTimeout: Int,
                     val readTimeout: Int) {

    var running: Boolean = false
    var tag: String = "DownloadTest"
    /**
     * Built during construction; CountDownTimer's Handler needs a Looper on the constructing
     * thread. The same timer is cancelled and restarted across runs.
     */
    var timer: CountDownTimer = createTimer()
    var executor = Executors.newFixedThreadPool(1)
    // the current metrics
    var session: PerformanceData = PerformanceData(TransferDirection.DOWNLOAD)
    /**
     * Baseline for the next tick's delta. stop only records a final sample while this is positive.
     */
    var lastRxBytes: Long = -1
    /**
     * Reset on every tick, so stop measures the final partial interval from the last tick.
     */
    var startTime = System.currentTimeMillis()
    var samples = ArrayList<Int>()
    /**
     * Long division rounds up, so 10000/3000 gives 4. An intervalMs of 0 throws on
     * construction.
     */
    val maxSamples = ((durationMs + intervalMs - 1) / intervalMs).toInt()


    /**
     * Helper function for creating the [CountDownTimer] task for scheduling the recording of bytes in the given intervals.
     */
    fun createTimer() : CountDownTimer {
        return object : CountDownTimer(durationMs,
                        intervalMs) {
            //Callback fired on regular interval.
            override fun onTick(millisUntilFinished: Long)  {
                // CountDownTimer runs onTick and onFinish holding its own lock, which guards the run.
                // TrafficStats counts all received bytes on the device, not only this connection.
                val current = TrafficStats.getTotalRxBytes()
                startTime = System.currentTimeMillis()
                Logger.debug(tag, "Downloaded for $intervalMs ms: ${current - session.startData}")
                // Ticks use the nominal interval as the duration. With intervalMs 1000, 1,310,720
                // new bytes give 1310720*8/1/1024 = 10240 kbit/s.
                recordSample(current - lastRxBytes, intervalMs)
                lastRxBytes = current
            }
            //Callback fired when the timer finishes.
            override fun onFinish() {
                Logger.debug(tag, "Download test timeout called from onFinish method!")
                finish(ResultCode.TIMEOUT)
            }
        }
    }

    /**
     * Function for recording the measured test requiring two parameters.
     * @param bytes Amount of transferred bytes within the time period. Overflowed values are not counted in
     * @param millisecs Amount in milli-seconds to calculate the data rate. If not positive or longer than
     * the test interval the sample is not counted in
     */
    fun recordSample(bytes: Long, millisecs: Long) {
        // reject invalid values and samples longer than the interval; once the expected number of
        // samples is reached the test is finished instead
        if (bytes == Long.MAX_VALUE || bytes == Long.MIN_VALUE || millisecs <= 0 || millisecs > intervalMs) {
            return
        }
       // A sample arriving after maxSamples ends the test instead of being stored.
       if(samples.size >= maxSamples) {
           // stop any further processing
           lastRxBytes = 0
           finish(ResultCode.TIMEOUT)
           return
       }

        // convert to kBit (8) per second
        val rate = bytes * 8.0 / (millisecs / 1000.0 ) / 1024.0
        // round to the nearest int
        samples.add(Math.rint(rate).toInt())
    }

    /**
     * Helper function for finishing the download test giving the result code. Simplifies the initialization
     * of the new object after the test finished. Resets the [session] with the new instance.
     */
    fun finish(testResult: ResultCode) = synchronized(timer) {
        // stop must run before samples are copied, because it may add the final partial sample and
        // it makes the download loop exit.
        stop()
        session.testEnded = System.currentTimeMillis()
        session.endData = TrafficStats.getTotalRxBytes()
        // Runs on whichever thread called finish: the timer's Looper thread or the download
        // worker.
        endCallback(session.testType, PerformanceSample(
                session.testType,
                testResult,
                session.network,
                session.testInitiated,
                session.testStarted,
                session.testEnded,
                session.startData,
                session.endData,
                samples.toIntArray(),
                TrackingController.get().getPerformanceTestTime(),
                session.responseCode)
        )
        // reset the accumulator
        session = PerformanceData(TransferDirection.DOWNLOAD)
        // samples is not cleared here; start replaces it.
        Logger.debug(tag, "Data flow: $samples")
    }

    fun isRunning(): Boolean = running

    /**
     * Factory method for submitting the download action function to the thread pool of this instance.
     */
    fun submitDownload() {
        // downloadData handles its own exceptions and reports through finish, so the Future is not
        // kept.
        val callable = Callable { downloadData() }
        executor.submit(callable)
    }

    /**
     * Function for conducting the actual download testing headless. It initializes the connection and sets the
     * timeouts accordingly and reads the InputStream until it ends or until the executor has been shut down.
     *
     * On event of errors they are mapped to the appropriate [ResultCode] describing the type of failure.
     * Upon termination of the routine [finish] is invoked with either [ResultCode.SUCCESS] or the code of
     * the failure.
     */
    private fun downloadData() {
        var urlConnection: HttpURLConnection? = null
        var result: ResultCode = ResultCode.SUCCESS
        val runSession = session
        try {
            val _url = URL(url)
            urlConnection = _url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "GET"
            urlConnection.doOutput = false
            urlConnection.connectTimeout = this.connectTimeout
            urlConnection.readTimeout = this.readTimeout
            // Sends the request. For HTTP error statuses, this throws IOException, which the
            // catches below map to a result code.
            val inputStream = urlConnection.inputStream
            val stream: InputStream =
                if (inputStream !is BufferedInputStream) {
                    BufferedInputStream(inputStream, 100 * 1024)
                } else {
                    inputStream
                }
            // Data is read and discarded; throughput comes from TrafficStats, not from this
            // buffer.
            val buffer = ByteArray(64 * 1024)
            session.testStarted = System.currentTimeMillis()
            var interrupted = false
            // reyling on fact that we stream the data once do not need to store them in the session object
            stream.use {
                while (it.read(buffer) != -1) {
                    // stop uses shutdown, which does not interrupt this thread. This check after
                    // each read is the only early exit, so a blocked read delays it.
                    if (executor.isShutdown) {
                        interrupted = true
                        break
                    }
                }
            }
            session.responseCode = urlConnection.responseCode
            urlConnection.disconnect()
            // A stopped download (timer end or full sample set) gives ERROR, as does any non-200
            // status; a run the timer already reported as TIMEOUT is not reported again below.
            result = if(interrupted || session.responseCode != HttpURLConnection.HTTP_OK) ResultCode.ERROR else ResultCode.SUCCESS

        }  catch (e: MalformedURLException) {
            // the url is invalid
            if (urlConnection != null) session.responseCode = urlConnection.responseCode
            urlConnection?.disconnect()
            result = ResultCode.URL_ERROR
        } catch (e: SocketTimeoutException) {
            if (urlConnection != null) try { session.responseCode = urlConnection.responseCode } catch (ignored: IOException) { }
            urlConnection?.disconnect()
            Logger.debug(tag,"Socket timeout exception")
            result =ResultCode.TIMEOUT
        } catch (e: UnknownServiceException) {
            if (urlConnection != null) try { session.responseCode = urlConnection.responseCode } catch (ignored: IOException) { }
            urlConnection?.disconnect()
            result = ResultCode.USE_ERROR
        } catch (e: IOException) {
            if (urlConnection != null) try { session.responseCode = urlConnection.responseCode } catch (ignored: IOException) { }
            urlConnection?.disconnect()
            result = ResultCode.IO_ERROR
        } catch (e: Exception) {
            if (urlConnection != null) try { session.responseCode = urlConnection.responseCode } catch (ignored: IOException) { }
            urlConnection?.disconnect()
            // try to gather more information
            Logger.warnFormat(tag,"Exception raised: ${e.localizedMessage}")
            result = ResultCode.ERROR
        }
        // Reached after every handled outcome, so the callback fires even on errors, unless this
        // run was already reported or replaced.
        synchronized(timer) {
            if (session === runSession) finish(result)
        }
    }

    /**
     * Method called from outside for initiation of the tests. It recreates the thread pool if it has been shut down
     * and creates a new instance [PerformanceData] for tracking the performance of the test, then submits the
     * download and starts the [timer].
     */
    fun start(): Unit = synchronized(timer) {
        // A shut-down pool rejects new tasks, so a second start needs a fresh pool.
        if (executor.isShutdown) {
            executor = Executors.newFixedThreadPool(1)
        }
        // initialize the session object at the beginning
        session = PerformanceData(TransferDirection.DOWNLOAD)
        session.network = Connectivity.currentNetwork()
        // TODO:refactor out
        (TrackingController.get().setConnectionType(NetworkClassifier.toNetType(session.network)))
        running = true
        session.testInitiated = System.currentTimeMillis()
        // Baseline for both the first tick delta and the total transferred bytes.
        session.startData = TrafficStats.getTotalRxBytes()
        samples = ArrayList()
        lastRxBytes = session.startData
        submitDownload()
        // Started after submitting, so the first tick measures the connection setup as well as the
        // transfer.
        timer.start()
    }

    /**
     * Function for stopping the thread pool executing the [downloadData] as well as the [timer] [CountDownTimer]
     * task. Records a last sample for the time since the last tick if the sample set is not yet full.
     */
    fun stop(): Unit = synchronized(timer) {
        Logger.debug(tag,"stopTest()")
        executor.shutdown()
        timer.cancel()
        running = false
        // Records the partial interval since the last tick with its real duration. recordSample
        // drops it if that duration exceeds intervalMs.
        if(lastRxBytes > 0 && samples.size < maxSamples) {
            recordSample(TrafficStats.getTotalRxBytes() - lastRxBytes, System.currentTimeMillis() - startTime)
        }
    }

}
