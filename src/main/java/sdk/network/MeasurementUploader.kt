package sdk.network

import org.json.JSONArray
import org.json.JSONObject
import sdk.network.data.remote.network.HiveApi

/**
 * Sends the stored measurements to the Hive API, oldest first, 200 rows (one chunk) per request,
 * and deletes each chunk's rows once the server took it. A chunk is a JSON array of
 * {id, timestamp, type, data} with data the measurement's own JSON; the real server's encryption
 * of chunks is not known, so the bytes go as they are.
 */
class MeasurementUploader(
    private val db: CrowdDatabaseHelper,
    private val api: HiveApi
) {
    /** Uploads until the table is empty or a request fails; returns the number of rows sent. */
    suspend fun uploadAll(): Result<Int> {
        var sent = 0
        while (true) {
            val rows = db.getRecentMeasurements()
            if (rows.isEmpty()) return Result.success(sent)
            val chunk = JSONArray()
            rows.forEach { m ->
                chunk.put(JSONObject().apply {
                    put("id", m.id)
                    put("timestamp", m.timestamp)
                    put("type", m.type.name)
                    // A row that failed to decrypt has empty data.
                    put("data", if (m.data.isEmpty()) JSONObject.NULL else JSONObject(m.data))
                })
            }
            val result = api.uploadEncryptedChunk(chunk.toString().toByteArray(Charsets.UTF_8))
            if (result.isFailure) return Result.failure(result.exceptionOrNull()!!)
            db.deleteMeasurementsByIds(rows.mapNotNull { it.id })
            sent += rows.size
        }
    }
}
