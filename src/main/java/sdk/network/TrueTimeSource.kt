/*
 * Provides NTP-corrected time by caching the last sync in SdkPreferences. cacheSyncResult stores
 * the offset, the NTP time and the elapsed realtime at sync. getTrueTime extrapolates from these
 * while they are fresh and consistent, and otherwise syncs again. p3Prefs must be assigned before
 * any of these is used.
 */
package sdk.network

import android.os.SystemClock
import java.time.OffsetDateTime
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.data.enums.Trusted
import sdk.data.model.time.TrueTime

object TrueTimeSource : DataCollector() {
  lateinit var p3Prefs: SdkPreferences
  /**
   * This is the clock since boot, which is unaffected by wall-clock changes.
   */
  private val currentClock: () -> Long = SystemClock::elapsedRealtime
  private val systemClock: () -> Long = System::currentTimeMillis


  /**
   * This is the allowed disagreement between the extrapolated NTP time and the wall clock plus the
   * cached offset.
   */
  private val maxDriftMs = 5_000L


  fun cacheSyncResult(k: SNTPResult) {
    val oldOffset = p3Prefs.getCachedOffset()
    if (abs(oldOffset - k.offsetMillis) > maxDriftMs) {
      k.offsetMillis
    }
    p3Prefs.setCachedOffset(k.offsetMillis)
    p3Prefs.setCachedTimestamp(k.ntpTimeMillis)
    // Anchors the cached NTP time to elapsed realtime for later extrapolation.
    p3Prefs.setCachedElapsedTimestamp(currentClock())
    p3Prefs.setSyncedTimestamp(SystemClock.elapsedRealtime())
  }

  /**
   * Syncs on the IO dispatcher and reports STARTED whatever the sync returns.
   */
  override suspend fun collect(): CollectionState {
    withContext(Dispatchers.IO) {
      NtpSyncCoroutine().sync()
    }
    return CollectionState.STARTED
  }


  override suspend fun onStop() {}

  /** Uses the cached NTP time if synced within the last 4 hours and it agrees with the wall clock; otherwise syncs, falling back to System.currentTimeMillis */
  suspend fun getTrueTime(): TrueTime {
      val now = currentClock()
      // If the key is missing, subtracting Long.MIN_VALUE wraps to a negative number. A sync stamp
      // from before a reboot also gives a negative value. Either way the range check below fails.
      val syncedAgo = SystemClock.elapsedRealtime() - PreferenceUtils.getLong(p3Prefs.dbHelper, "synced_timestamp", Long.MIN_VALUE)
    // 4 h is 14,400,000 ms, so a sync 2 h ago (7,200,000 ms) uses the cache.
    if (syncedAgo in 0 until 4 * 3_600_000L) {
      val cachedNtp = PreferenceUtils.getLong(p3Prefs.dbHelper, "cached_timestamp", Long.MIN_VALUE)
      val cachedElapsed = PreferenceUtils.getLong(p3Prefs.dbHelper, "cached_elapsed_timestamp", Long.MIN_VALUE)
        // For example, cachedNtp 1,000,000 at cachedElapsed 500 with now = 2,500 gives 1,002,000.
        val trueNowMs = (now - cachedElapsed) + cachedNtp
        // After a reboot elapsedRealtime restarts, so the cached values no longer match the wall clock.
        if (abs(trueNowMs - (systemClock() + p3Prefs.getCachedOffset())) <= maxDriftMs) {
          // The last argument is the local UTC offset in minutes, so +05:30 gives 330.
          return TrueTime(trueNowMs, Trusted.ALREADY_TRUSTED, OffsetDateTime.now().offset.totalSeconds/60)
        }
    }

    // A null result means the sync produced no time.
    val result = withContext(Dispatchers.IO) { NtpSyncCoroutine().sync() }
    return if (result != null) {
        TrueTime(result.ntpTimeMillis, Trusted.JUST_SYNCED_AND_TRUSTED, OffsetDateTime.now().offset.totalSeconds/60)
    } else {
        // Falls back to the device clock, marked NOT_TRUSTED.
        TrueTime(systemClock(), Trusted.NOT_TRUSTED, OffsetDateTime.now().offset.totalSeconds/60)
    }
  }
}
