/*
 * Keeps the SDK's local SQLite store. Measurements and stats records are serialized to JSON,
 * passed through ValueCodec.encrypt and stored as text, and the read methods decrypt and rebuild
 * them. The companion's get builds one shared instance, and the constructor sets up ValueCodec
 * before any call can encrypt or decrypt. The readers return whatever rows they managed to read.
 * Most writers swallow database errors, but insertMeasurement lets failures reach its caller.
 * getStatsBeforeDay and deleteStatsBeforeDay compute their UTC-day cutoff the same way, so reading
 * and then deleting with the same argument covers the same rows.
 */
package sdk.network

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.Calendar
import java.util.TimeZone
import sdk.data.SampleBase
import sdk.data.enums.MeasurementType
import sdk.data.model.stats.TestExecutionRecord
import sdk.data.model.time.TrueTime
import sdk.network.data.local.db.Measurement

/**
 * Schema version 2: a fresh file goes through onCreate, and a file still at version 1 goes through
 * onUpgrade.
 */
public class CrowdDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "CrowdDatabase.db", null, 2) {

    init {
        // Runs in the constructor, so ValueCodec is ready before any method here encrypts or
        // decrypts.
        ValueCodec.init(context)
    }

    public fun getRecentMeasurements(): ArrayList<Measurement> {
        val list = ArrayList<Measurement>()

        val db = this.readableDatabase
        // Rows are sorted by timestamp in ascending order, the SQL default, so with 250 stored
        // rows this returns the 200 oldest by timestamp.
        val limit = 200.toString()

        var cursor: Cursor? = null
        try {
            cursor = db.query(
                "measurement",
                null, null, null, null, null,
                "timestamp",
                limit
            )

            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
                val timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))

                val typeString =
                    cursor.getString(cursor.getColumnIndexOrThrow("measurement_type"))
                // valueOf throws for a name that is not in MeasurementType. The outer catch then
                // ends the loop, and the rows read so far are returned.
                val type = MeasurementType.valueOf(typeString)

                val encryptedValue =
                    cursor.getString(cursor.getColumnIndexOrThrow("measurement_value"))

                // A value that fails to decrypt still yields a Measurement, with an empty string
                // as its value.
                var decryptedValue = ""
                try {
                    decryptedValue = ValueCodec.decrypt(encryptedValue)
                } catch (_: Exception) {
                    decryptedValue = ""
                }

                list.add(Measurement(id, timestamp, type, decryptedValue))
            }
        } catch (e: Exception) {
            e.message
        } finally {
            cursor?.close()
        }

        return list
    }

    public fun deleteMeasurementsByIds(ids: List<Long>) {
        // An empty list returns at once, since "id IN ()" is not valid SQL.
        if (ids.isNotEmpty()) {
            val db = this.writableDatabase

            // Builds one placeholder per id, so [3, 7] gives "id IN (?,?)" with args ["3", "7"]
            // and the ids are bound rather than spliced into the SQL. Errors, such as a list
            // longer than SQLite's bound-parameter limit, are swallowed and nothing is deleted.
            val placeholders = ids.joinToString(",") { "?" }
            val args = ids.map { it.toString() }.toTypedArray()
            val selection = "id IN ($placeholders)"

            try {
                db.delete("measurement", selection, args)
            } catch (e: Exception) {}
        }
    }

    /**
     * The timestamp is the wall-clock time of insertion, not a time taken from data. Encoding or
     * insert failures are thrown to the caller and nothing is written.
     */
    public fun insertMeasurement(type: MeasurementType, data: SampleBase) {
        try {
            // getRecentMeasurements reverses this encoding with ValueCodec.decrypt.
            val encryptedData = ValueCodec.encrypt(JsonConverter.toJsonString(data))

            val values = ContentValues().apply {
                put("timestamp", System.currentTimeMillis())
                put("measurement_type", type.name)
                put("measurement_value", encryptedData)
            }

            // insertOrThrow raises SQLException on failure, where insert would only return -1.
            writableDatabase.insertOrThrow("measurement", null, values)
        } catch (e: Exception) {
            throw e
        }
    }

    public fun insertStatsRecord(record: TestExecutionRecord) {
        try {
            // Uses the same JSON-then-encrypt encoding as measurements; getStatsBeforeDay decrypts
            // and parses it back into a TestExecutionRecord.
            val encryptedData = ValueCodec.encrypt(JsonConverter.toJsonString(record))

            val values = ContentValues().apply {
                // The row is dated by the record's own timestampMillis, which is what the day
                // cutoff in the stats methods compares against.
                put("timestamp", record.timestampMillis)
                put("stats_data", encryptedData)
            }

            // insert returns -1 instead of throwing on constraint errors, and other exceptions are
            // swallowed, so this method never reports a failure to its caller.
            writableDatabase.insert("stats", null, values)
        } catch (e: Exception) { }
    }

    public fun deleteStatsBeforeDay(today: TrueTime) {
        val db = writableDatabase
        // Truncates today.timestamp to 00:00:00.000 UTC of its day: 864_005_000 becomes
        // 864_000_000. Rows from earlier UTC days are deleted, and rows from that day onward stay.
        val cutoffTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            .apply {
                timeInMillis = today.timestamp
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            .timeInMillis
        val selection = "timestamp < ?"
        // The cutoff is bound as text; the column's INTEGER affinity makes SQLite compare it as a
        // number.
        val selectionArgs = arrayOf(cutoffTimestamp.toString())

        try {
            db.delete("stats", selection, selectionArgs)
        } catch (e: Exception) {
        }
    }

    public fun getStatsBeforeDay(today: TrueTime): ArrayList<TestExecutionRecord> {
        val recordList = ArrayList<TestExecutionRecord>()
        val db = readableDatabase
        var cursor: Cursor? = null

        try {
            // Uses the same UTC-midnight cutoff as deleteStatsBeforeDay, so with the same today
            // both methods cover the same rows unless a write happens between the calls.
            val cutoffTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                .apply {
                    timeInMillis = today.timestamp
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                .timeInMillis

            val selection = "timestamp < ?"
            val selectionArgs = arrayOf(cutoffTimestamp.toString())

            // There is no ORDER BY, so the records come back in whatever order SQLite returns
            // them.
            cursor = db.query("stats", null, selection, selectionArgs, null, null, null)

            while (cursor.moveToNext()) {
                val encryptedData = cursor.getString(cursor.getColumnIndexOrThrow("stats_data"))

                val decrypted = try {
                    ValueCodec.decrypt(encryptedData)
                } catch (e: Exception) {
                    continue // Skip corrupted or undecryptable entry
                }

                // A JSON parse failure is not caught here. It reaches the outer catch, which stops
                // the loop and returns the records read so far.
                val record =
                    JsonConverter.fromJson<TestExecutionRecord>(decrypted, TestExecutionRecord::class.java)
                record.let { recordList.add(it) }
            }

            recordList.size
        } catch (e: Exception) {
            e.message
        } finally {
            cursor?.close()
        }

        return recordList
    }

    /**
     * Deletes measurements strictly older than cutoff, in the epoch-millisecond units that
     * insertMeasurement stores; errors are swallowed.
     */
    public fun deleteMeasurementsBefore(cutoff: Long) {
        val db = writableDatabase
        val selection = "timestamp < ?"
        val args = arrayOf(cutoff.toString())

        try {
            db.delete("measurement", selection, args)
        } catch (e: Exception) { }
    }

    public override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        // onConfigure runs on every open, before onCreate or onUpgrade, so WAL mode is always on;
        // WAL lets reads proceed while a write is in progress.
        db.enableWriteAheadLogging()
    }

    public override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
        CREATE TABLE measurement (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            timestamp INTEGER NOT NULL,
            measurement_type TEXT NOT NULL,
            measurement_value TEXT NOT NULL
        )"""
        )

        // Holds one text value per unique key.
        db.execSQL(
            """
        CREATE TABLE preferences (
            key TEXT PRIMARY KEY,
            value TEXT
        )"""
        )

        // This DDL must stay identical to the one in onUpgrade, so that fresh databases and
        // databases migrated from version 1 share one stats schema.
        db.execSQL(
            """
        CREATE TABLE stats (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            timestamp INTEGER NOT NULL,
            stats_data TEXT NOT NULL
        )"""
        )

    }

    public override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Handle DB migration depending on oldVersion and newVersion
        if (oldVersion == 1) {
            // Moving from version 1 only adds the stats table; the measurement and preferences
            // tables are left as they are.
            db.execSQL(
                """
        CREATE TABLE stats (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            timestamp INTEGER NOT NULL,
            stats_data TEXT NOT NULL
        )"""
            )
        }
    }

    public companion object {
        @Volatile
        private var instance: CrowdDatabaseHelper? = null

        public fun get(context: Context): CrowdDatabaseHelper =
            instance ?: synchronized(this) {
                instance ?: CrowdDatabaseHelper(context).also { instance = it }
            }
    }
}
