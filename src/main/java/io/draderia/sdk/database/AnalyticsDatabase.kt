package io.draderia.sdk.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import io.draderia.sdk.DataEntryDao
import io.draderia.sdk.DataEntryEntity
import io.draderia.sdk.DataRecordConverter
import io.draderia.sdk.DateConverter

/** The SDK's database (schema version 2: data_entries with its date index); AnalyticsDatabase_Impl builds it. */
@Database(entities = [DataEntryEntity::class], version = 2, exportSchema = false)
@TypeConverters(DataRecordConverter::class, DateConverter::class)
abstract class AnalyticsDatabase : RoomDatabase() {
    abstract fun analyticsDao(): DataEntryDao
}
