package de.pellatec.truth

import android.content.SharedPreferences

/**
 * ThrottleStorage in SharedPreferences, with the places in [store] (the table `ghd`).
 *
 * A report is due when the place or connection status changed since the last accepted one, when
 * the last one was not accepted, or when [ThrottleSettings.reportIntervalMs] has passed since it.
 */
class SharedThrottleStorage(
    private val prefs: SharedPreferences,
    private val store: LocalStore,
    private val settings: ThrottleSettings,
) : ThrottleStorage {

    override fun getCachedState(): ThrottleSettings = settings

    override fun matchesState(other: ThrottleSettings?): Boolean = settings == other

    override fun getStore(): LocalStore = store

    override fun getLastTimestamp(priority: Priority): Long? =
        prefs.takeIf { it.contains(KEY_TIME + priority.name) }?.getLong(KEY_TIME + priority.name, 0L)

    override fun storeTimestamp(value: Long, priority: Priority): Boolean =
        prefs.edit().putLong(KEY_TIME + priority.name, value).commit()

    override fun containsEntry(entry: PlaceRecord?): Boolean =
        entry != null && prefs.getString(KEY_PLACE, null) == placeKey(entry)

    override fun matchesStatus(status: Int): Boolean =
        prefs.contains(KEY_STATUS) && prefs.getInt(KEY_STATUS, 0) == status

    override fun getPending(): Boolean? = prefs.takeIf { it.contains(KEY_PENDING) }?.getBoolean(KEY_PENDING, false)

    override fun getExpiry(): Long? = getLastTimestamp(Priority.REPORT)?.plus(settings.reportIntervalMs)

    override fun isExpired(now: Long): Boolean = getExpiry()?.let { now >= it } ?: true

    override fun isRequired(required: Boolean): Boolean =
        required || getPending() == true || isExpired(System.currentTimeMillis())

    /** Nothing reads a failed report's code from GeoApi (LookupResult.Failure keeps it), so none is known. */
    override fun getErrorCode(): Int? = null

    /** A report is built: it stays pending until [reportAccepted]. */
    fun reportPending(): Boolean = prefs.edit().putBoolean(KEY_PENDING, true).commit()

    /** The server took a report for [place] (if known) and connection [status] at [time]. */
    fun reportAccepted(place: PlaceRecord?, status: Int, time: Long): Boolean = prefs.edit()
        .putBoolean(KEY_PENDING, false)
        .putInt(KEY_STATUS, status)
        .putString(KEY_PLACE, place?.let(::placeKey))
        .putLong(KEY_TIME + Priority.REPORT.name, time)
        .commit()

    /** The place without its timestamp, which the server sets anew on every answer. */
    private fun placeKey(place: PlaceRecord) = PayloadJsonKt.toJson(place.copy(timestamp = 0L)).toString()

    private companion object {
        const val KEY_TIME = "last_"
        const val KEY_PLACE = "place"
        const val KEY_STATUS = "status"
        const val KEY_PENDING = "pending"
    }
}
