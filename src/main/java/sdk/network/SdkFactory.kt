/*
 * Wires the SDK's shared objects together: each create method gathers the collectors, database
 * helper and preferences that one component needs. SpeedTestEngine and IdentityManager are built
 * once, through double-checked locking on their companions. createPreferences,
 * createMeasurementUploader and createDiagnosticsRunner construct a new object on each call.
 * Dependencies are gathered before the singleton check, so every call still runs the collectors'
 * init and getInstance methods and reassigns TrueTimeSource.p3Prefs, even when the singleton
 * already exists.
 */
package sdk.network

import android.content.Context
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.config.RemoteConfig
import sdk.network.data.remote.network.HiveApi
import sdk.network.data.remote.speedtest.SpeedTestEngine
import sdk.network.repository.collectors.connectivity.ConnectivityCollector
import sdk.network.repository.collectors.location.LocationCollector
import sdk.network.repository.collectors.mobile.MobileCollector
import sdk.network.repository.collectors.wifi.WiFiCollector

public object SdkFactory {

    public fun createPreferences(appContext: Context): SdkPreferences =
        SdkPreferences(appContext)

    /**
     * Returns the same TrueTimeSource object each time, after handing it a freshly built
     * SdkPreferences.
     */
    public fun createTrueTimeCollector(appContext: Context): TrueTimeSource =
        TrueTimeSource.also {
            TrueTimeSource.p3Prefs = createPreferences(appContext)
        }

    public fun createSpeedTestEngine(appContext: Context): SpeedTestEngine {
        // createIdentityManager runs first, so the IdentityManager exists before the engine that
        // takes it.
        val identityManager = createIdentityManager(appContext)
        val dbHelper = CrowdDatabaseHelper.get(appContext)
        val collectionManager = createCollectionManager(appContext)
        val hiveApi = HiveApi
        val usageCollector = UsageStatsCollector.init(appContext)
        initAppContext(appContext)
        val permissionCollector = PermissionCollector
        val trueTimeCollector = createTrueTimeCollector(appContext)
        val systemInfoCollector = SystemInfoCollector.initialize(appContext)
        val locationCollector = LocationCollector.getInstance(appContext)
        // Double-checked singleton creation
        return SpeedTestEngine.instance ?: synchronized(SpeedTestEngine) {
            // The second check, inside the lock, keeps two threads that both saw null from each
            // building an engine; the dependencies gathered above go unused once an engine exists.
            SpeedTestEngine.instance
                ?: SpeedTestEngine(
                    identityManager,
                    dbHelper,
                    collectionManager,
                    hiveApi,
                    usageCollector,
                    permissionCollector,
                    trueTimeCollector,
                    systemInfoCollector,
                    locationCollector
                ).also { SpeedTestEngine.instance = it }
        }
    }

    public fun createIdentityManager(appContext: Context): IdentityManager {
        val prefs = createPreferences(appContext)
        val systemInfoCollector = SystemInfoCollector.initialize(appContext)
        val db = CrowdDatabaseHelper.get(appContext)
        val usageStatsCollector = UsageStatsCollector.init(appContext)
        initAppContext(appContext)
        val trueTimeSource = createTrueTimeCollector(appContext)
        // Double-checked singleton creation
        return IdentityManager.instance ?: synchronized(IdentityManager) {
            IdentityManager.instance
                ?: IdentityManager(prefs, systemInfoCollector, db, usageStatsCollector, trueTimeSource)
                    .also { IdentityManager.instance = it }
        }
    }

    public fun createCollectionManager(appContext: Context): CollectionManager =
        CollectionManager.init(
            appContext = appContext,
            systemInfoCollector = SystemInfoCollector.initialize(appContext),
            wiFiCollector = WiFiCollector.getInstance(appContext),
            mobileCollector = MobileCollector.getInstance(appContext),
            connectivityCollector = ConnectivityCollector.getInstance(appContext),
            locationCollector = LocationCollector.getInstance(appContext).apply {
                // Each call overwrites LocationCoverageTracker's fields and registers it with the
                // location collector again, so the tracker holds the dependencies from the latest
                // call.
                register(
                    LocationCoverageTracker.apply {
                        mobileCollector = MobileCollector.getInstance(appContext)
                        wiFiCollector = WiFiCollector.getInstance(appContext)
                        // This nested call returns the existing IdentityManager once one has been
                        // built.
                        identityManager = createIdentityManager(appContext)
                        dbHelper = CrowdDatabaseHelper.get(appContext)
                        usageCollector = UsageStatsCollector.init(appContext)
                        permissionCollector = PermissionCollector.apply { initAppContext(appContext) }
                        systemInfoCollector = SystemInfoCollector.initialize(appContext)
                        // This is null while RemoteConfig.config is null, and it is read at the
                        // moment of this call.
                        locationConfig = RemoteConfig.config?.locationConfig
                    }
                )
            },
            trafficCollector = TrafficCollector.instance,
            permissionCollector = PermissionCollector.apply { initAppContext(appContext) },
            usageCollector = UsageStatsCollector.init(appContext)
        )

    /**
     * Returns a new uploader on each call; all uploaders share the single CrowdDatabaseHelper.
     */
    public fun createMeasurementUploader(appContext: Context): MeasurementUploader =
        MeasurementUploader(
            db = CrowdDatabaseHelper.get(appContext),
            api = HiveApi
        )

    public fun createDiagnosticsRunner(): DiagnosticsRunner = DiagnosticsRunner()

    public fun initAppContext(appContext: Context) {
        // Only the first context is kept, so later calls leave packageManager and packageName
        // taken from that first context.
        if (PermissionCollector.appContext == null) {
            PermissionCollector.appContext = appContext
            PermissionCollector.packageManager = appContext.packageManager
            PermissionCollector.packageName = appContext.packageName
        }
    }
}
