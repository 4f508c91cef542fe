package io.draderia.sdk

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/**
 * One stored record (table data_entries): the record, stored encrypted by DataRecordConverter, and
 * the time it was stored, by which expired rows are pruned. id 0 lets SQLite assign one.
 */
@Entity(tableName = "data_entries", indices = [Index("date")])
data class DataEntryEntity @JvmOverloads constructor(
    @ColumnInfo(name = "data") val data: DataRecord?,
    @ColumnInfo(name = "date") val date: Date = Date(),
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long = 0,
)
