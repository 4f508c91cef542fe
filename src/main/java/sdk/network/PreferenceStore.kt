package sdk.network

/**
 * The key-value preferences live in the "preferences" table of CrowdDatabase, so the store is
 * the database helper.
 */
typealias PreferenceStore = CrowdDatabaseHelper

/** The Preferences.kt reads in call form, as TrueTimeSource uses them. */
object PreferenceUtils {
    fun getLong(store: PreferenceStore, key: String, defaultValue: Long): Long =
        store.getLong(key, defaultValue)
}
