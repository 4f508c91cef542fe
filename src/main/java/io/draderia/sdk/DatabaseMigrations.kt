package io.draderia.sdk

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Database migrations for [AnalyticsDatabase].
 */
internal object DatabaseMigrations {
    private val MIGRATION_1_2 =
        object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // IF NOT EXISTS keeps the step harmless when the index already exists.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_data_entries_date ON data_entries (date)")
            }
        }

    /** Returns the migration from version 1 to 2, which adds an index on `data_entries.date`. */
    fun getMigration(): Migration = MIGRATION_1_2
}
