package sdk.network

import android.util.Log
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import sdk.data.DeviceRegistration
import sdk.data.enums.MeasurementType
import sdk.network.data.remote.network.HiveApi

/**
 * Manages the persistent identity of this installation instance.
 *
 * The [instanceId] is:
 * - Generated once on first launch
 * - Persisted via [SdkPreferences]
 * - Automatically registered with the server if not already registered
 * - Regenerated if more than 180 days old
 */
class IdentityManager(
    private val prefs: SdkPreferences,
    private val systemInfoCollector: SystemInfoCollector,
    private val dbHelper: CrowdDatabaseHelper,
    private val usageCollector: UsageStatsCollector,
    private val trueTimeCollector: TrueTimeSource
) {
    /**
     * SupervisorJob keeps one failed registration from cancelling the scope for later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Allows at most one registration coroutine at a time. Calls made while one runs launch
     * nothing.
     */
    private val registrationInProgress = AtomicBoolean(false)

    /**
     * Register this device with the server.
     * This runs asynchronously and will be retried later if offline.
     */
    suspend fun registerDevice(instanceId: String) {
        try {
            val generalInfo = SystemInfoCollector.getSystemInfo().generalInfo
            val standby = UsageStatsCollector.getStandbyBucket()
            val trueTime = trueTimeCollector.getTrueTime()
            val permissions = PermissionCollector.getGrantedPermissions()

            val body = DeviceRegistration(
                instanceId = instanceId,
                standbyBucket = standby,
                time = trueTime,
                grantedPermissions = permissions,
                appPackageName = generalInfo.appPackageName,
                generalInfo = generalInfo
            )

            val res = HiveApi.registerDevice(body)
            // Only a successful response marks the device registered. On failure is_registered
            // stays false, so the next getOrCreateInstanceId launches another attempt.
            if (res.isSuccess) {
                dbHelper.insertMeasurement(MeasurementType.REGISTRATION, body)
                prefs.setRegistered()
            } else {
                val ex = res.exceptionOrNull()
                Log.e("IdentityManager", "Failed to register device: ${ex?.message}")
            }
        } catch (e: Exception) {
            Log.e("IdentityManager", "Error during device registration for instanceId: $instanceId", e)
        }
    }

    /**
     * Return this device’s stable instanceId if still fresh,
     * otherwise generate, store, and persist a new one.
     */
    @Synchronized
    fun getOrCreateInstanceId(): String {
        // @Synchronized makes the read, expiry check and rewrite atomic for this instance.
        var instanceId = prefs.dbHelper.getString("instance_id", null)
        val now = System.currentTimeMillis()
        val storedTimestamp = prefs.dbHelper.getLong("instance_id_timestamp", -1L)

        // 15552000000 ms is 180 days. If the timestamp is missing it reads as -1, so an existing
        // id is regenerated.
        if (instanceId == null || now - storedTimestamp > 15552000000L) {
            // Generate and store a new instanceId
            instanceId = UUID.randomUUID().toString()
            prefs.dbHelper.putString("instance_id", instanceId)
            prefs.dbHelper.putLong("instance_id_timestamp", now)
            // Stored as the string "false" and read back with toBoolean(). A missing value also
            // reads as false.
            prefs.dbHelper.putString("is_registered", false.toString()) // New instanceId means we're not registered
            
            // Launch registration for new instanceId
            if (registrationInProgress.compareAndSet(false, true)) {
                scope.launch {
                    try {
                        registerDevice(instanceId)
                    } finally {
                        // Releasing the guard in finally frees it after failure or cancellation.
                        registrationInProgress.set(false)
                    }
                }
            }
        }

        // Check if we need to register (either new instanceId or expired)
        val isRegistered = prefs.dbHelper.getString("is_registered", null).toBoolean()
        val registrationTimestamp = prefs.dbHelper.getLong("instance_id_timestamp", -1L)
        
        // Right after a new id is created, the guard is usually already taken, so no second launch
        // happens.
        if (!isRegistered) {
            if (registrationInProgress.compareAndSet(false, true)) {
                scope.launch {
                    try {
                        registerDevice(instanceId)
                    } finally {
                        registrationInProgress.set(false)
                    }
                }
            }
        }
        
        return instanceId
    }

    companion object {
        // Shared singleton instance
        @Volatile
        internal var instance: IdentityManager? = null
    }
}
