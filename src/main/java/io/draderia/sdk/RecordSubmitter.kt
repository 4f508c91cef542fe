package io.draderia.sdk

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

/**
 * Uploads the stored records page by page (POST v1/records, gzipped and encrypted) and deletes
 * each page the server accepts.
 */
internal class RecordSubmitter(private val context: Context) {
    private companion object {
        const val PAGE_SIZE = 100
        val MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(7)
    }

    private val dao: DataEntryDao get() = DatabaseProvider.getDatabase(context).analyticsDao()

    /** Deletes the rows older than seven days. */
    suspend fun pruneExpired() {
        val deleted = dao.deleteBefore(System.currentTimeMillis() - MAX_AGE_MILLIS)
        if (deleted > 0) DraderiaLog.d("RecordSubmitter: pruned $deleted expired records")
    }

    suspend fun submitPending(): SubmissionResult {
        val api = ServiceLocator.getService()
        var afterId = 0L
        while (true) {
            val page = dao.getPage(afterId, PAGE_SIZE)
            if (page.isEmpty()) return SubmissionResult.Stop
            afterId = page.last().id
            // Rows that no longer decrypt (their key is gone) can never be sent.
            val (readable, unreadable) = page.partition { it.data != null }
            if (unreadable.isNotEmpty()) dao.deleteByIds(unreadable.map { it.id })
            if (readable.isEmpty()) continue

            val request = BatchRequest(readable.mapNotNull { it.data })
            val response = try {
                api.uploadRecords(request)
            } catch (e: IOException) {
                DraderiaLog.w("RecordSubmitter: upload failed", e)
                return SubmissionResult.Retry
            } catch (e: HttpException) {
                DraderiaLog.w("RecordSubmitter: upload refused (HTTP ${e.code()})")
                return if (e.code() >= 500) SubmissionResult.Retry else SubmissionResult.Stop
            }
            if (!response.success) {
                DraderiaLog.w("RecordSubmitter: upload refused (${response.error})")
                return SubmissionResult.Stop
            }
            dao.deleteByIds(readable.map { it.id })
            DraderiaLog.d("RecordSubmitter: submitted ${readable.size} records")
        }
    }
}
