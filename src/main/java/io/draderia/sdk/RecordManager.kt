package io.draderia.sdk

import android.content.Context

/** Stores records in the local database until the heartbeat uploads them. */
internal object RecordManager {
    /** At most this many rows are kept; the oldest go first. */
    private const val MAX_ROWS = 1000

    suspend fun storeRecord(context: Context, record: DataRecord) {
        val dao = DatabaseProvider.getDatabase(context).analyticsDao()
        dao.insert(DataEntryEntity(record))
        val excess = dao.count() - MAX_ROWS
        if (excess > 0) dao.deleteOldest(excess)
        DraderiaLog.d("RecordManager: stored ${record.type} record")
    }
}
