/*
 * Maps the app's current standby bucket from UsageStatsManager onto the SDK's StandbyBucket enum;
 * init must run once to fetch the system service before getStandbyBucket is called.
 */
package sdk.network

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import sdk.data.enums.StandbyBucket

object UsageStatsCollector {

    private var appContext: Context? = null

    private lateinit var usageStatsManager: UsageStatsManager

    fun init(appContext: Context): UsageStatsCollector {
        // Only the first call stores a context; later calls, even with another context, are
        // ignored and just return the object.
        if (this.appContext == null) {
            this.appContext = appContext
            usageStatsManager = appContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        }
        return UsageStatsCollector
    }

    fun getStandbyBucket(): StandbyBucket {
        // appStandbyBucket exists from Android P on, so older devices always get UNKNOWN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return StandbyBucket.UNKNOWN
        }
        return when (usageStatsManager.appStandbyBucket) {
            // The exempted (5) and never (50) buckets have no public constants.
            5 -> StandbyBucket.EXEMPTED
            UsageStatsManager.STANDBY_BUCKET_ACTIVE -> StandbyBucket.ACTIVE
            UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> StandbyBucket.WORKING_SET
            UsageStatsManager.STANDBY_BUCKET_FREQUENT -> StandbyBucket.FREQUENT
            UsageStatsManager.STANDBY_BUCKET_RARE -> StandbyBucket.RARE
            UsageStatsManager.STANDBY_BUCKET_RESTRICTED -> StandbyBucket.RESTRICTED
            50 -> StandbyBucket.NEVER
            else -> StandbyBucket.UNKNOWN
        }
    }
}
