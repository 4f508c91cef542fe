/*
 * Measures download or upload throughput by running worker coroutines that add to one shared byte
 * counter until a common deadline. The initial workers run through a warmup first, and the counter
 * is then sampled roughly every 100 ms. Each sample records bits per second, and a sample above a
 * speed threshold adds more workers. After the deadline every worker is joined, and the overall
 * rate is computed only from bytes counted after warmup.
 */
package io.draderia.sdk

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class ThroughputMeter(config: SpeedtestConfig) {

    // null means the key is absent from the config — use the defaults.
    private val bufferSize: Int = config.bufferSize ?: 65536
    private val timeoutMs: Long = config.duration ?: 3000L
    /**
     * Ceiling for thread scaling, reached only when a sample exceeds highSpeedThreshold.
     */
    private val threadCount: Int = config.threads?.max ?: 16
    private val lowSpeedThreshold: Long = config.threads?.scaleAt ?: 50_000_000L
    private val highSpeedThreshold: Long = config.threads?.scaleMaxAt ?: 500_000_000L
    private val initialThreads: Int = config.threads?.initial ?: 4
    /**
     * The default chunk is 2048 * 10240 = 20,971,520 bytes.
     */
    private val uploadChunkSize: Int = config.uploadChunkSize ?: (2048 * 10240)
    // warmUp=null → 500ms default. warmUp=0 → no warmup.
    private val sampleIntervalMs: Long = config.warmUp ?: 500L

    // Common adaptive measurement loop used by both [measureDownload] and [measureUpload].
    //
    // [probe] is called once per worker coroutine with [deadlineMs] and adds the transferred
    // bytes to [bytesCounter]. The engine handles warmup, live thread scaling,
    // bandwidth sampling, and join.
    private suspend fun runSpeedtest(
        probe: (deadlineMs: Long, bytesCounter: AtomicLong) -> Unit,
    ): ThroughputResult = coroutineScope {
        // The deadline spans warmup plus the measured window: with the defaults, 500 + 3000 puts
        // it 3,500 ms from now. All workers share it, including those added later.
        val deadlineMs = System.currentTimeMillis() + timeoutMs + sampleIntervalMs
        val bytesCounter = AtomicLong(0L)
        val initialThreadsForThisIteration = initialThreads
        val measurements = mutableListOf<MeasurementPoint>()
        var currentThreads = initialThreadsForThisIteration

        val workers = mutableListOf<Job>()
        repeat(initialThreadsForThisIteration) {
            workers.add(launch { probe(deadlineMs, bytesCounter) })
        }
        if (sampleIntervalMs > 0L) delay(sampleIntervalMs)

        val iterationStartMs = System.currentTimeMillis()
        // Captured after the warmup delay, so bytes moved during warmup count toward neither the
        // samples nor the final rate.
        val testStartCount = bytesCounter.get()

        // Each sample starts where the previous successful one ended.
        var sampleStartMs = iterationStartMs
        var sampleStartCount = testStartCount

        while (true) {
            if (System.currentTimeMillis() >= deadlineMs) break
            // Sleeps at most 100 ms and never past the deadline. The clock is read again here, so
            // it may already have passed the deadline since the check above.
            val toSleep = minOf(100L, deadlineMs - System.currentTimeMillis())
            if (toSleep <= 0) break
            delay(toSleep)
            val sampleEndMs = System.currentTimeMillis()
            val elapsedMs = sampleEndMs - sampleStartMs
            // On a zero-length sample, sampleStartMs is left unchanged, so the next sample covers
            // the longer span and no division by zero occurs.
            if (elapsedMs <= 0) continue

            val sampleEndCount = bytesCounter.get()
            val sampleBytes = sampleEndCount - sampleStartCount
            // Bytes to bits, times 1000 to turn milliseconds into seconds: 1,250,000 bytes in 100
            // ms gives 100,000,000 bps.
            val bps = (sampleBytes * 8_000L) / elapsedMs
            val timestampMs = sampleEndMs - iterationStartMs
            measurements.add(MeasurementPoint(bps, currentThreads, timestampMs))
            sampleStartCount = sampleEndCount

            // Scaling only ever adds workers. With the defaults, a 100 Mbps sample takes 4 workers
            // to 8, and a 600 Mbps sample takes them to 16. Once at 16, a later 100 Mbps sample
            // asks for 8, which is not more, so nothing changes.
            val desiredThreads = when {
                bps > highSpeedThreshold -> threadCount
                bps > lowSpeedThreshold -> 8
                else -> currentThreads
            }
            if (desiredThreads > currentThreads) {
                DraderiaLog.d("SpeedtestEngine: scaling threads $currentThreads → $desiredThreads (${ bps / 1_000_000} Mbps)")
                val deltaThreads = desiredThreads - currentThreads
                repeat(deltaThreads) {
                    workers.add(launch { probe(deadlineMs, bytesCounter) })
                }
                currentThreads = desiredThreads
            }
            sampleStartMs = sampleEndMs
        }

        // The loop never cancels workers, so this waits until every probe returns on its own.
        workers.joinAll()

        val elapsed = System.currentTimeMillis() - iterationStartMs
        val totalBytes = bytesCounter.get() - testStartCount
        // Elapsed time runs from iterationStartMs to after the join, so any time workers take past
        // the deadline lowers the rate. Zero elapsed gives 0.
        val valueBps = if (elapsed > 0) (totalBytes * 8_000L) / elapsed else 0L

        ThroughputResult(valueBps, measurements)
    }

    /**
     * Each worker coroutine builds its own DownloadWorker with the same URL, buffer size and
     * deadline.
     */
    suspend fun measureDownload(url: String): ThroughputResult =
        runSpeedtest { deadlineMs, bytesCounter ->
            DownloadWorker(url, bufferSize, deadlineMs).downloadUntilDeadline(bytesCounter)
        }

    suspend fun measureUpload(url: String): ThroughputResult =
        runSpeedtest { deadlineMs, bytesCounter ->
            UploadWorker(url, uploadChunkSize, deadlineMs).uploadUntilDeadline(bytesCounter)
        }

    companion object
}
