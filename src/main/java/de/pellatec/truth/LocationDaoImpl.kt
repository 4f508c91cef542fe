package de.pellatec.truth

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The store of the table `ghd` (GtDatabase_Impl.dao()), run on the IO dispatcher. A save
 * replaces the entry of the same geohash and postal code, so a new fetch refreshes its time.
 */
class LocationDaoImpl(private val db: RoomDatabase) : LocalStore {

    override suspend fun deleteEntry(id: Long): Any = withContext(Dispatchers.IO) {
        update("DELETE FROM `ghd` WHERE `id` = ?", arrayOf(id))
    }

    /** Deletes the entries of the given geohashes. */
    override suspend fun deleteEntries(list: MutableList<Any?>): Any = withContext(Dispatchers.IO) {
        if (list.isEmpty()) 0 else update("DELETE FROM `ghd` WHERE `name` IN (${marks(list.size)})", list.toTypedArray())
    }

    override suspend fun saveEntries(list: MutableList<Any?>): Any = withContext(Dispatchers.IO) {
        db.runInTransaction {
            db.compileStatement("INSERT OR REPLACE INTO `ghd` (`country`,`name`,`postal_code`,`timestamp`) VALUES (?,?,?,?)").use { statement ->
                list.filterIsInstance<LocationEntity>().forEach { entry ->
                    if (entry.postalCode == null) update("DELETE FROM `ghd` WHERE `name` = ? AND `postal_code` IS NULL", arrayOf(entry.name))
                    statement.bindString(1, entry.country)
                    statement.bindString(2, entry.name)
                    entry.postalCode?.let { statement.bindString(3, it) } ?: statement.bindNull(3)
                    statement.bindLong(4, entry.timestamp)
                    statement.executeInsert()
                }
            }
        }
    }

    override suspend fun getEntry(id: Long): Any? = withContext(Dispatchers.IO) {
        read("SELECT * FROM `ghd` WHERE `id` = ?", arrayOf(id)).firstOrNull()
    }

    override suspend fun getEntries(geohashes: List<String>): List<LocationEntity> = withContext(Dispatchers.IO) {
        if (geohashes.isEmpty()) emptyList() else read("SELECT * FROM `ghd` WHERE `name` IN (${marks(geohashes.size)})", geohashes.toTypedArray())
    }

    private fun marks(count: Int) = List(count) { "?" }.joinToString(",")

    private fun update(sql: String, args: Array<out Any?>): Int = db.runInTransaction<Int> {
        db.compileStatement(sql).use { statement ->
            args.forEachIndexed { i, arg ->
                when (arg) {
                    is Long -> statement.bindLong(i + 1, arg)
                    else -> statement.bindString(i + 1, arg.toString())
                }
            }
            statement.executeUpdateDelete()
        }
    }

    private fun read(sql: String, args: Array<out Any?>): List<LocationEntity> =
        db.query(SimpleSQLiteQuery(sql, args)).use { cursor -> List(cursor.count) { cursor.moveToPosition(it); entity(cursor) } }

    private fun entity(cursor: Cursor) = LocationEntity(
        cursor.getLong(cursor.getColumnIndexOrThrow("id")),
        cursor.getString(cursor.getColumnIndexOrThrow("country")),
        cursor.getString(cursor.getColumnIndexOrThrow("name")),
        cursor.getColumnIndexOrThrow("postal_code").let { if (cursor.isNull(it)) null else cursor.getString(it) },
        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
    )

    companion object {
        /** No type converters: every column is a plain SQLite type. */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
