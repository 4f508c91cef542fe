/*
 * Repeatedly POSTs a fixed number of bytes until a wall-clock deadline and adds each written chunk
 * to a caller-supplied AtomicLong, so another thread can read progress. Each pass opens a new
 * connection, streams the shared random payload, reads the response and disconnects. Failures are
 * logged, and the loop simply tries again.
 */
package io.draderia.sdk

import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

internal class UploadWorker(
    private val url: String,
    private val totalBytes: Int,
    private val deadlineMillis: Long
) {
    companion object {
        /** Lazily created 1 MB random payload shared by all uploads. */
        private val PAYLOAD_1MB: Lazy<ByteArray> = lazy {
            ByteArray(1024 * 1024).also { Random.nextBytes(it) }
        }
    }

    private val payload: ByteArray get() = PAYLOAD_1MB.value

    private fun isExpired(): Boolean = System.currentTimeMillis() >= deadlineMillis

    private fun writePayload(stream: OutputStream, bytesWritten: AtomicLong) {
        var remaining = totalBytes
        val buffer = payload

        while (remaining > 0) {
            // For example, a totalBytes of 2.5 MB is written as 1 MB, 1 MB and then 0.5 MB; the
            // deadline is checked only between uploads.
            val chunkSize = minOf(buffer.size, remaining)
            stream.write(buffer, 0, chunkSize)
            bytesWritten.addAndGet(chunkSize.toLong())
            remaining -= chunkSize
        }
        stream.flush()
    }

    private fun attemptUpload(bytesWritten: AtomicLong) {
        var connection: HttpURLConnection? = null
        runCatching {
            (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 5000
                readTimeout = 10000
                // Fixed-length mode streams the body without buffering it and expects exactly
                // totalBytes to be written.
                setFixedLengthStreamingMode(totalBytes)
                setRequestProperty("Content-Type", "application/octet-stream")
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("Connection", "keep-alive")
                connection = this
            }

            connection!!.outputStream.use { out ->
                writePayload(out, bytesWritten)
            }

            // Opening the input stream completes the request, and an HTTP error status throws
            // here.
            connection!!.inputStream.close()

        }.onFailure { error ->
            DraderiaLog.d("UploadWorker: reconnecting", error)
        }

        connection?.disconnect()
    }

    /**
     * Repeatedly uploads until the deadline expires, reconnecting after each upload or failure.
     */
    fun uploadUntilDeadline(bytesWritten: AtomicLong) {
        while (!isExpired()) {
            attemptUpload(bytesWritten)
        }
    }
}
