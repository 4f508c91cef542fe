/*
 * Limits speedtests to a monthly quota kept separately for Wi-Fi and for other connection types,
 * with each count and window start stored in the "io.draderia.sdk" shared preferences. checkQuota
 * either allows or denies a run, and recordUsage increments the count. Both methods pick their
 * keys from the connection type at the moment they are called.
 */
package io.draderia.sdk

import android.content.Context
import androidx.core.content.edit
import java.util.concurrent.TimeUnit

internal class QuotaManager(
    private val context: Context,
    private val config: SpeedtestConfig,
) {
    companion object {
        private val DAY_MILLIS = TimeUnit.DAYS.toMillis(1)
        private val MONTH_MILLIS = TimeUnit.DAYS.toMillis(30)
    }

    private fun getCountKey(): String =
        if (isWifi()) "speedtest_count_wifi" else "speedtest_count_mobile"

    private fun getMonthStartKey(): String =
        if (isWifi()) "speedtest_month_start_wifi" else "speedtest_month_start_mobile"

    private fun isWifi(): Boolean =
        ConnectionTracker.getCurrentType() == NetworkTransport.WIFI

    private fun resetQuotaWindow() {
        DraderiaLog.d("QuotaManager: resetting quota window")
        context.getSharedPreferences("io.draderia.sdk", Context.MODE_PRIVATE)
            .edit {
                putInt(getCountKey(), 0)
                putLong(getMonthStartKey(), System.currentTimeMillis())
            }
    }

    fun recordUsage() {
        val count =
            context.getSharedPreferences("io.draderia.sdk", Context.MODE_PRIVATE)
                .getInt(getCountKey(), 0)
        context.getSharedPreferences("io.draderia.sdk", Context.MODE_PRIVATE).edit {
            putInt(getCountKey(), count + 1)
        }
    }

    fun checkQuota(): Boolean {
        val now = System.currentTimeMillis()
        val monthLimit =
            if (isWifi()) config.maxExecutionsPerMonthWiFi else config.maxExecutionsPerMonthMobile

        // A missing or non-positive limit blocks every speedtest rather than allowing unlimited
        // runs.
        if (monthLimit == null || monthLimit <= 0) {
            DraderiaLog.d("QuotaManager: quota not configured")
            return false
        }

        val used =
            context.getSharedPreferences("io.draderia.sdk", Context.MODE_PRIVATE)
                .getInt(getCountKey(), 0)
        val monthStart =
            context.getSharedPreferences("io.draderia.sdk", Context.MODE_PRIVATE)
                .getLong(getMonthStartKey(), 0)
        val monthElapsed = now - monthStart

        // When no start time is stored, it defaults to 0, so the elapsed time is huge. The first
        // check therefore opens a new window and allows the run.
        if (monthElapsed >= MONTH_MILLIS) {
            resetQuotaWindow()
            return true
        }

        if (used >= monthLimit) {
            DraderiaLog.d("QuotaManager: monthly quota exhausted ($used/$monthLimit)")
            return false
        }

        // Spread the monthly quota evenly over the days elapsed in the window
        val daysElapsed = (monthElapsed / DAY_MILLIS).coerceAtMost(30)
        // Example: with a limit of 60, ten days in, the threshold is 10*60/30 = 20, so a run with
        // used = 20 is denied. On day 0 the threshold is 0, so after a reset every check is denied
        // until a full day has passed.
        if (used >= daysElapsed * monthLimit / 30.0) {
            DraderiaLog.d("QuotaManager: rate limiting")
            return false
        }

        return true
    }
}
