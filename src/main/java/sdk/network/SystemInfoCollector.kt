/*
 * Takes snapshots of device state on demand. First, initialize caches a context and system
 * services. Then getSystemInfo gathers battery readings from the sticky battery broadcast and from
 * BatteryManager, device and process memory, and thermal status, and adds the build, app and
 * location-provider details from getGeneralInfo. Most battery readings that are missing or
 * unsupported become null rather than sentinel numbers. As a DataCollector, collect takes one
 * snapshot and reports STARTED.
 */
package sdk.network

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Build
import android.os.Debug
import android.os.PowerManager

import sdk.data.model.systemInfo.BatteryInfo
import sdk.data.model.systemInfo.GeneralInfo
import sdk.data.model.systemInfo.LocationProvider
import sdk.data.model.systemInfo.MemoryInfo
import sdk.data.model.systemInfo.SystemInfo
import sdk.data.model.systemInfo.ThermalInfo
import sdk.data.model.systemInfo.ThermalInfoKt.statusToString

/**
 * A single process-wide instance: its cached context and services are shared by every caller, so
 * initialize must run before either getter.
 */
object SystemInfoCollector : DataCollector() {
    private lateinit var appContext: Context
    private lateinit var activityManager: ActivityManager
    private var powerManager: PowerManager? = null
    private var batteryManager: BatteryManager? = null

    /**
     * Reads build constants, this app's package info and which location providers are enabled. It
     * uses appContext, so it needs initialize first. The deprecation suppression covers the
     * versionCode read used before API 28.
     */
    @Suppress("DEPRECATION")
    fun getGeneralInfo(): GeneralInfo {
        val manufacturer = Build.MANUFACTURER.orEmpty()
        val model = Build.MODEL.orEmpty()
        val brand = Build.BRAND.orEmpty()
        val product = Build.PRODUCT.orEmpty()
        val device = Build.DEVICE.orEmpty()
        val hardware = Build.HARDWARE.orEmpty()

        val androidVersionRelease = Build.VERSION.RELEASE ?: "unknown"
        val androidSdkInt = Build.VERSION.SDK_INT
        val securityPatch = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Build.VERSION.SECURITY_PATCH
        } else null
        val buildId = Build.ID.orEmpty()

        val pm = appContext.packageManager
        val pkg = appContext.packageName

        var packageName: String? = null
        var versionCode: Long? = null

        // If the package lookup fails, both fields stay null. API 28 and later use the long
        // version code; older devices widen the int one.
        try {
            val info = pm.getPackageInfo(pkg, 0)
            packageName = info.packageName
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode
            } else {
                info.versionCode.toLong()
            }
        } catch (_: PackageManager.NameNotFoundException) {
            // keep nulls
        }

        val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Combines the two provider flags into one value; for example, GPS on and network off
        // gives GPS.
        val locationProvider = run {
            val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            when {
                gps && network -> LocationProvider.BOTH
                gps            -> LocationProvider.GPS
                network        -> LocationProvider.NETWORK
                else           -> LocationProvider.NONE
            }
        }

        return GeneralInfo(
            manufacturer = manufacturer,
            model = model,
            brand = brand,
            product = product,
            device = device,
            hardware = hardware,
            androidVersion = androidVersionRelease,
            sdkInt = androidSdkInt,
            securityPatch = securityPatch,
            buildId = buildId,
            appPackageName = packageName,
            appVersionCode = versionCode,
            locationEnabled = locationProvider
        )
    }

    /**
     * Build a SystemInfo object from current system APIs.
     * Safe for nullable APIs and version gating.
     */
    @Suppress("DEPRECATION")
    fun getSystemInfo(): SystemInfo {
        // ---- BATTERY (sticky broadcast) ----
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver returns the latest sticky ACTION_BATTERY_CHANGED intent without
        // registering anything. It may be null, and then every extra read from it below is null.
        val bm = appContext.registerReceiver(null, ifilter)

        // Level must be non-negative and scale positive, so the division never sees zero. For
        // example, level 45 and scale 50 give 90, and integer division turns 1 of 3 into 33. If
        // either value is missing, the capacity property is used instead.
        val level = bm?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)?.takeIf { it >= 0 }
        val scale = bm?.getIntExtra(BatteryManager.EXTRA_SCALE, -1)?.takeIf { it > 0 }
        val percent = when {
            level != null && scale != null -> (level * 100) / scale
            else -> batteryManager
                ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                ?.takeIf { it >= 0 }
        }

        // Raw battery ints from sticky broadcast (null if missing)
        val statusInt = bm?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)?.takeIf { it > 0 }
        // Status keeps only positive values, while plugged keeps 0. isCharging counts FULL as
        // charging and is null when status is missing.
        val pluggedInt = bm?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)?.takeIf { it >= 0 }
        val isCharging = statusInt?.let {
            it == BatteryManager.BATTERY_STATUS_CHARGING ||
                    it == BatteryManager.BATTERY_STATUS_FULL
        }

        val health = bm?.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)?.takeIf { it > 0 }
        val tempTenths = bm?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)?.takeIf { it >= 0 }
        // The extra is in tenths of a degree, so 312 becomes 31.2.
        val tempC = tempTenths?.let { it / 10f }

        val voltageMv = bm?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)?.takeIf { it >= 0 }
        val technology = bm?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
        // Defaults to true when the extra is absent, but is null when no intent was returned.
        val isPresent = bm?.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true)

        // ---- Live properties via BatteryManager (API 21+) ----
        val chargeCounterUAh = batteryManager
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
            ?.takeIf { it != Int.MIN_VALUE && it != 0 }

        // getIntProperty returns Int.MIN_VALUE for unsupported properties, so that value becomes
        // null. The charge counter above also drops 0, while the current readings keep whatever
        // sign the device reports.
        val currentNowNeg = batteryManager
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
            ?.takeIf { it != Int.MIN_VALUE }

        val currentAvgNeg = batteryManager
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE)
            ?.takeIf { it != Int.MIN_VALUE }

        // runCatching turns any exception from the energy counter read into null, and the
        // Long.MIN_VALUE unsupported value also becomes null.
        val energyCounterNWh = runCatching {
            batteryManager
                ?.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER)
                ?.takeIf { it != Long.MIN_VALUE }
        }.getOrNull()

        // ---- Power save (API 21+) ----
        val isPowerSave = appContext.getSystemService(PowerManager::class.java)?.isPowerSaveMode

        val batteryInfo = BatteryInfo(
            percent = percent,
            level = level,
            scale = scale,
            isCharging = isCharging,
            chargeStatus = statusInt,                 // raw ACTION_BATTERY_CHANGED int
            plugType = pluggedInt,               // raw ACTION_BATTERY_CHANGED int
            health = health,
            temperatureC = tempC,
            voltageMv = voltageMv,
            technology = technology,
            present = isPresent,
            isPowerSaveMode = isPowerSave,
            chargeCounterUah = chargeCounterUAh,
            currentNowUa = currentNowNeg,
            currentAvgUa = currentAvgNeg,
            energyNwh = energyCounterNWh
        )


        // ---- Device memory stats ----
        val memInfo = ActivityManager.MemoryInfo()
        // getMemoryInfo fills the object passed to it, so the object is allocated first.
        // Debug.getMemoryInfo below does the same for this process.
        activityManager.getMemoryInfo(memInfo)

        // ---- Process-specific heap and memory ----
        val memoryInfo = Debug.MemoryInfo()
        Debug.getMemoryInfo(memoryInfo)

        val memoryInfoMap = memoryInfo.memoryStats

        // Each memoryStats string is parsed with toIntOrNull and falls back to a Debug.MemoryInfo
        // field when the key is absent or not a number. Matching is by key: java-heap feeds
        // dalvikPss, native-heap feeds nativePss, and total-pss feeds totalPss.
        val totalPssFromStats = memoryInfoMap["summary.java-heap"]?.toIntOrNull()
        val nativeHeapFromStats = memoryInfoMap["summary.native-heap"]?.toIntOrNull()
        val otherHeapFromStats = memoryInfoMap["summary.total-pss"]?.toIntOrNull()

        val dalvikPss = totalPssFromStats ?: memoryInfo.dalvikPss
        val nativePss = nativeHeapFromStats ?: memoryInfo.nativePss
        val totalPss = otherHeapFromStats ?: memoryInfo.totalPss
        val otherPss = memoryInfo.otherPss

        // The graphics stat has no field fallback, so a missing or unparsable value is reported as
        // 0.
        val memoryInfoData = MemoryInfo(
            // Device Memory Stats
            totalRamBytes = memInfo.totalMem,

            availRamBytes = memInfo.availMem,
            isLowMemory = memInfo.lowMemory,

            // App Memory Limits
            memoryClassMb = activityManager.memoryClass,
            largeMemoryClassMb = activityManager.largeMemoryClass,

            // Process-Specific Memory
            processPssKb = totalPss,
            dalvikPssKb = dalvikPss,
            nativePssKb = nativePss,
            graphicsPssKb = memoryInfoMap["summary.graphics"]?.toIntOrNull() ?: 0
        )


        // ---- Thermal Status ----
        val thermalInfoData = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Thermal status is read only from API 29; older devices get a fixed none status.
            ThermalInfo("THERMAL_STATUS_NONE")
        } else {
            // A null powerManager gives 0, the platform's THERMAL_STATUS_NONE value, before it is
            // converted to text.
            val status = statusToString(powerManager?.currentThermalStatus ?: 0)
            ThermalInfo(status)
        }

        // getGeneralInfo runs again for every snapshot, repeating the package and
        // location-provider lookups.
        return SystemInfo(
            generalInfo = getGeneralInfo(),
            batteryInfo = batteryInfo,
            memoryInfo = memoryInfoData,
            thermalInfo = thermalInfoData
        )

    }

    /**
     * Only the first call stores the context and looks up the services; later calls, even with a
     * different context, change nothing. The singleton holds that context for the life of the
     * process, and the method returns this so calls can be chained.
     */
    fun initialize(appContext: Context): SystemInfoCollector {
        if (!::appContext.isInitialized) {
            this.appContext = appContext
            this.activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            this.powerManager = appContext.getSystemService(PowerManager::class.java)
            this.batteryManager = appContext.getSystemService(BatteryManager::class.java)
        }

        return this
    }

    /**
     * Builds one snapshot without storing or returning it, then reports STARTED. It throws if
     * initialize has not run, because appContext is lateinit.
     */
    override suspend fun collect(): CollectionState {
        getSystemInfo()

        return CollectionState.STARTED
    }

    /**
     * Empty, so stop amounts to cancelling the collector's scope.
     */
    override suspend fun onStop() {

    }
}
