/*
 * Measures download volume by fetching one URL over and over until a wall-clock deadline. Every
 * byte read is added to a caller-supplied AtomicLong, so several workers can share one counter.
 * downloadUntilDeadline loops over downloadOnce, which opens a connection and hands its stream to
 * copyStream.
 */
package io.draderia.sdk

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicLong

internal class DownloadWorker(
    private val url: String,
    private val bufferSize: Int,
    private val deadlineMillis: Long,
) {
    private fun isDeadlinePassed(): Boolean = System.currentTimeMillis() >= deadlineMillis

    fun downloadUntilDeadline(counter: AtomicLong) {
        // A failed or finished fetch returns at once, so the loop reconnects with no pause until
        // the deadline.
        while (!isDeadlinePassed()) {
            downloadOnce(counter)
        }
    }

    private fun copyStream(stream: InputStream, al: AtomicLong) {
        val buffer = ByteArray(bufferSize)
        while (true) {
            // The deadline is checked only between reads, so a blocking read can run up to
            // readTimeout past it.
            if (isDeadlinePassed()) break
            val bytesRead: Int = stream.read(buffer)
            if (bytesRead == -1) break
            al.addAndGet(bytesRead.toLong())
        }
    }

    private fun downloadOnce(al: AtomicLong) {
        var conn: HttpURLConnection? = null
        runCatching {
            val connection = (URL(url).openConnection() as HttpURLConnection).also { conn = it }.apply {
                connectTimeout = 5_000
                readTimeout = 10_000
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("Connection", "keep-alive")
            }
            connection.inputStream.use { copyStream(it, al) }
        }.onFailure {
            DraderiaLog.d("DownloadWorker: reconnecting", it)
        }
        conn?.disconnect()
    }
}
