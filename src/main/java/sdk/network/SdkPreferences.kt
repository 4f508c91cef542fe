/*
 * Gives typed access to SDK settings stored as key-value pairs through the shared
 * CrowdDatabaseHelper from get. Each getter passes its own default to the helper: Long.MIN_VALUE
 * for the cached offset, -1 for the last run time, null for the remote config, and 0 for all the
 * others. Counts are kept as longs and narrowed to Int on read. The remote config is held as a
 * JSON string, serialized on write and parsed on read.
 */
package sdk.network

import android.content.Context
import sdk.network.data.remote.model.RemoteConfigurationDto

public class SdkPreferences(appContext: Context) {

    public val dbHelper: CrowdDatabaseHelper = CrowdDatabaseHelper.get(appContext)

    public fun setRegistered() {
        // The flag is stored as the string "true", not as a boolean.
        dbHelper.putString(KEY_REGISTERED, "true")
    }

    public fun setSyncedTimestamp(value: Long) {
        dbHelper.putLong(KEY_SYNCED_TIMESTAMP, value)
    }

    public fun getCachedOffset(): Long {
        // A default of Long.MIN_VALUE lets a caller tell an unset offset apart from a stored 0 or
        // a negative offset.
        return dbHelper.getLong(KEY_CACHED_OFFSET, Long.MIN_VALUE)
    }

    public fun setCachedOffset(value: Long) {
        dbHelper.putLong(KEY_CACHED_OFFSET, value)
    }

    public fun setCachedElapsedTimestamp(value: Long) {
        dbHelper.putLong(KEY_CACHED_ELAPSED_TIMESTAMP, value)
    }

    public fun getRemoteConfigLastFetchTime(): Long {
        return dbHelper.getLong(KEY_REMOTE_CONFIG_LAST_FETCH_TIME, 0L)
    }
    public fun setRemoteConfigLastFetchTime(value: Long) {
        dbHelper.putLong(KEY_REMOTE_CONFIG_LAST_FETCH_TIME, value)
    }

    public fun setRemoteConfigJson(dto: RemoteConfigurationDto?) {
        // A null dto and a dto that fails to serialize both end up as a null value under the key.
        val json = dto?.let {
            try {
                JsonConverter.toJsonString(it)
            } catch (e: Exception) {
                null
            }
        }
        dbHelper.putString(KEY_REMOTE_CONFIG_JSON, json)
    }

    public fun getRemoteConfig(): RemoteConfigurationDto? {
        // A missing value, or JSON that no longer parses as RemoteConfigurationDto, yields null
        // rather than an exception.
        val json = dbHelper.getString(KEY_REMOTE_CONFIG_JSON, null)
        return json?.let {
            try {
                JsonConverter.fromJson(it, RemoteConfigurationDto::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    public fun getLastRunTime(): Long {
        // A default of -1 keeps an unset run time apart from a stored 0.
        return dbHelper.getLong(KEY_LAST_RUN_TIME, -1L)
    }

    public fun setLastRunTime(value: Long) {
        dbHelper.putLong(KEY_LAST_RUN_TIME, value)
    }

    public fun getLastBackgroundSpeedTestTime(): Long {
        return dbHelper.getLong(KEY_LAST_BACKGROUND_SPEED_TEST_TIME, 0L)
    }

    public fun setLastBackgroundSpeedTestTime(value: Long) {
        dbHelper.putLong(KEY_LAST_BACKGROUND_SPEED_TEST_TIME, value)
    }

    public fun getLastMultiLatencyTestTime(): Long {
        return dbHelper.getLong(KEY_LAST_MULTI_LATENCY_TEST_TIME, 0L)
    }

    public fun setLastMultiLatencyTestTime(value: Long) {
        dbHelper.putLong(KEY_LAST_MULTI_LATENCY_TEST_TIME, value)
    }

    public fun getBgSpeedtestWifiFirstStart(): Long {
        return dbHelper.getLong(KEY_BG_SPEED_TEST_WIFI_FIRST_START, 0L)
    }

    public fun getBgSpeedTestCountWifi(): Int {
        // The count is stored as a long and narrowed with toInt, so a value above Int.MAX_VALUE
        // wraps: 2_147_483_648 reads as -2_147_483_648.
        return dbHelper.getLong(KEY_BG_SPEED_TEST_COUNT_WIFI, 0L).toInt()
    }

    public fun getBgSpeedTestMonthStartWifi(): Long {
        return dbHelper.getLong(KEY_BG_SPEED_TEST_MONTH_START_WIFI, 0L)
    }

    public fun getBgSpeedtestMobileFirstStart(): Long {
        return dbHelper.getLong(KEY_BG_SPEED_TEST_MOBILE_FIRST_START, 0L)
    }

    public fun getBgSpeedTestCountMobile(): Int {
        // Narrowed the same way as the Wi-Fi count.
        return dbHelper.getLong(KEY_BG_SPEED_TEST_COUNT_MOBILE, 0L).toInt()
    }

    public fun getBgSpeedTestMonthStartMobile(): Long {
        return dbHelper.getLong(KEY_BG_SPEED_TEST_MONTH_START_MOBILE, 0L)
    }

    public fun setCachedTimestamp(value: Long) {
        dbHelper.putLong(KEY_CACHED_TIMESTAMP, value)
    }

    public companion object {
        /**
         * Stored values are found under these key strings, so renaming a key leaves the values
         * already saved under the old name unreached.
         */
        private const val KEY_REGISTERED = "is_registered"
        private const val KEY_SYNCED_TIMESTAMP = "synced_timestamp"
        private const val KEY_CACHED_OFFSET = "cached_offset"
        private const val KEY_CACHED_ELAPSED_TIMESTAMP = "cached_elapsed_timestamp"
        private const val KEY_CACHED_TIMESTAMP = "cached_timestamp"
        private const val KEY_REMOTE_CONFIG_JSON = "remote_config_json"
        private const val KEY_REMOTE_CONFIG_LAST_FETCH_TIME = "remote_config_last_fetch_time"
        private const val KEY_LAST_RUN_TIME = "last_run_time"
        private const val KEY_LAST_BACKGROUND_SPEED_TEST_TIME = "last_background_speed_test_time"
        private const val KEY_LAST_MULTI_LATENCY_TEST_TIME = "last_multi_latency_test_time"

        private const val KEY_BG_SPEED_TEST_WIFI_FIRST_START = "bg_speedtest_wifi_first_start"
        private const val KEY_BG_SPEED_TEST_COUNT_WIFI = "bg_speed_test_count_wifi"
        private const val KEY_BG_SPEED_TEST_MONTH_START_WIFI = "bg_speed_test_month_start_wifi"
        private const val KEY_BG_SPEED_TEST_MOBILE_FIRST_START = "bg_speedtest_mobile_first_start"
        private const val KEY_BG_SPEED_TEST_COUNT_MOBILE = "bg_speed_test_count_mobile"
        private const val KEY_BG_SPEED_TEST_MONTH_START_MOBILE = "bg_speed_test_month_start_mobile"
    }
}
