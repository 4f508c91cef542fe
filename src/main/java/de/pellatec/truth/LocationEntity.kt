package de.pellatec.truth

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One place of the table `ghd`: a geohash cell ([name]) in a country and, when the server names
 * one, a postal code (GeoEntryParserKt builds them from GeoApi.fetchGeo's answer).
 */
@Entity(tableName = "ghd", indices = [Index(value = ["name", "postal_code"], unique = true)])
data class LocationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val country: String,
    val name: String,
    @ColumnInfo(name = "postal_code") val postalCode: String?,
    val timestamp: Long,
)
