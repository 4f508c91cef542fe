package de.pellatec.truth

import android.location.Location

/**
 * Keeps the latest location. [offer] takes one only if it is at least [minIntervalMs] newer than
 * the kept one, so samples closer together are dropped; [push] always takes it.
 */
class LocationTimeCache(private val minIntervalMs: Long = 0L) : LocationSink {
    @Volatile
    var last: Location? = null
        private set

    @Synchronized
    override fun offer(location: Location): Boolean {
        val kept = last
        if (kept != null && location.time - kept.time < minIntervalMs.coerceAtLeast(1L)) return false
        last = location
        return true
    }

    @Synchronized
    override fun push(location: Location) {
        last = location
    }
}
