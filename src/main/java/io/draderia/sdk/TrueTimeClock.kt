package io.draderia.sdk

import android.os.SystemClock
import java.util.Date
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A Singleton clock that synchronizes with NTP servers to correct potential system clock drift.
 */
internal object TrueTimeClock {
    /** Cache TTL for NTP sync validity. */
    private const val SYNC_TTL: Long = 4 * 60 * 60 * 1000

    /**
     * Null until a sync succeeds. A failed sync keeps the previous result.
     */
    @Volatile
    private var cachedResult: SntpResult? = null

    /** Ensures only one sync operation runs at a time. */
    private val mutex = Mutex()

    /**
     * With an offset of 1500 ms and a system time of 1,000,000, the corrected time is 1,001,500.
     */
    private val offsetMillis: Long
        get() = cachedResult?.offsetMillis ?: 0L

    private val isStale: Boolean
        get() {
            val cached = cachedResult ?: return true
            // elapsedRealtime is monotonic, so wall-clock changes neither shorten nor extend the 4
            // h TTL.
            return SystemClock.elapsedRealtime() - cached.elapsedRealtimeAtSync > SYNC_TTL
        }

    /**
     * Returns the corrected Unix epoch time in milliseconds based on the last NTP sync.
     * Without a successful sync, falls back to the raw system clock.
     */
    fun getTrueTimeMillis(): Long = System.currentTimeMillis() + offsetMillis

    /**
     * Returns a [Date] object representing the current corrected time.
     */
    fun getTrueDate(): Date = Date(getTrueTimeMillis())

    /**
     * Synchronizes the clock using the [SntpClient].
     */
    suspend fun syncClock(): SntpResult? {
        return mutex.withLock {
            // Callers queued behind a successful sync get its cached result instead of querying
            // again.
            if (!isStale) return@withLock cachedResult

            val result = runCatching { SntpClient.queryServers() }
                .onFailure { error -> DraderiaLog.w("TrueTime: sync failed, using system clock", error) }
                .getOrNull()

            result?.also {
                DraderiaLog.d("TrueTime: synced (offset=${it.offsetMillis}ms, server=${it.server})")
                cachedResult = it
            }
        }
    }
}
