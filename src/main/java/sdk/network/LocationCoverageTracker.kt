package sdk.network

import android.location.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import sdk.data.CoverageSample
import sdk.data.enums.MeasurementType
import sdk.data.model.location.LocationSnapshot
import sdk.network.data.remote.model.LocationConfig
import sdk.network.repository.collectors.mobile.MobileCollector
import sdk.network.repository.collectors.wifi.WiFiCollector

/**
 * Turns location fixes into COVERAGE rows: a fix is stored with the current mobile and Wi-Fi
 * snapshots once coverageMinIntervalMs has passed and the device moved coverageMinDistanceMeters
 * since the last stored one (LocationConfig defaults without a remote config).
 */
object LocationCoverageTracker : LocationListener2 {
    lateinit var mobileCollector: MobileCollector
    lateinit var wiFiCollector: WiFiCollector
    lateinit var identityManager: IdentityManager
    lateinit var dbHelper: CrowdDatabaseHelper
    lateinit var usageCollector: UsageStatsCollector
    lateinit var permissionCollector: PermissionCollector
    lateinit var systemInfoCollector: SystemInfoCollector
    internal var locationConfig: LocationConfig? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var lastStored: LocationSnapshot? = null

    override fun onLocation(location: LocationSnapshot) {
        val config = locationConfig ?: LocationConfig()
        val last = lastStored
        if (last != null) {
            if (location.time.timestamp - last.time.timestamp < config.coverageMinIntervalMs) return
            val distance = FloatArray(1)
            Location.distanceBetween(last.lat, last.lng, location.lat, location.lng, distance)
            if (distance[0] < config.coverageMinDistanceMeters) return
        }
        lastStored = location
        scope.launch {
            try {
                val sample = CoverageSample(
                    time = location.time,
                    instanceId = identityManager.getOrCreateInstanceId(),
                    standbyBucket = usageCollector.getStandbyBucket(),
                    grantedPermissions = permissionCollector.getGrantedPermissions(),
                    appPackageName = systemInfoCollector.getGeneralInfo().appPackageName,
                    locationSnapshot = location,
                    mobileSnapshot = runCatching { mobileCollector.getMobileSnapshot() }.getOrNull(),
                    wiFiSnapshot = runCatching { wiFiCollector.getWiFiSnapshot() }.getOrNull()
                )
                dbHelper.insertMeasurement(MeasurementType.COVERAGE, sample)
            } catch (e: Exception) {
                // Nothing stored for this fix.
            }
        }
    }
}
