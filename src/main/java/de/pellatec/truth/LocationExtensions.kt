@file:JvmName("LocationExtensionsKt")

package de.pellatec.truth

import android.database.sqlite.SQLiteException
import android.location.Location
import android.location.LocationListener
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

/** Copies, so callers never share a Location object with the cache. */
fun List<Location>.copyList(): List<Location> = map { it.copyLocation() }

fun Location.copyLocation(): Location = Location(this)

/** This location if it is at most [maxAgeMs] old, else null. */
fun Location.withinAge(maxAgeMs: Long): Location? = takeIf { time.elapsed() <= maxAgeMs }

/** Has an accuracy and coordinates a geohash can take. */
fun Location.isUsable(): Boolean = hasAccuracy() && GeoHash.instance.isValid(latitude, longitude)

fun Location.accuracyOf(): Float? = if (hasAccuracy()) accuracy else null

/** Milliseconds since this wall-clock time. */
fun Long.elapsed(): Long = TimeUtil.elapsed(this, System.currentTimeMillis())

/** Fused updates: each batch goes to [onLocations]. */
fun callbackFor(onLocations: (List<Location>) -> Unit): LocationCallback = object : LocationCallback() {
    override fun onLocationResult(result: LocationResult) = onLocations(result.locations)
}

/** Platform updates: each location goes to [onLocation]. */
fun listenerFor(onLocation: (Location) -> Unit): LocationListener = LocationListener { onLocation(it) }

/** A failure from SQLite stays a failure (read as no result); any other is thrown on. */
fun <T> Result<T>.suppressSqliteFailure(): Result<T> = onFailure { if (it !is SQLiteException) throw it }
