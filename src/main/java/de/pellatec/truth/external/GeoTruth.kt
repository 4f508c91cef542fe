package de.pellatec.truth.external

import android.Manifest
import android.content.Context
import android.location.Location
import android.net.NetworkCapabilities
import android.util.Log
import androidx.room.Room
import androidx.startup.Initializer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationServices
import de.pellatec.truth.ApiRequest
import de.pellatec.truth.ConnectionStatus
import de.pellatec.truth.ContextUtilsKt
import de.pellatec.truth.FusedLocationClientWrapper
import de.pellatec.truth.FusedLocationSource
import de.pellatec.truth.GeoApi
import de.pellatec.truth.GeoInfoMapperKt
import de.pellatec.truth.GeoLocationResolver
import de.pellatec.truth.HttpGeoApi
import de.pellatec.truth.LocationClient
import de.pellatec.truth.LocationEntity
import de.pellatec.truth.LocationTimeCache
import de.pellatec.truth.LookupResult
import de.pellatec.truth.NullLocationClient
import de.pellatec.truth.PlatformLocationManager
import de.pellatec.truth.SharedThrottleStorage
import de.pellatec.truth.ThrottleSettings
import de.pellatec.truth.components.room.GtDatabase
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The GeoTruth SDK's entry. androidx.startup creates it once (manifest meta-data
 * `de.pellatec.truth.external.GeoTruth` = `androidx.startup` under its InitializationProvider),
 * which hands it the application context.
 *
 * [enable] starts sampling: every ThrottleSettings.sampleIntervalMs, with a location permission,
 * one location (FusedLocationSource: Play services' fused client when Play services is there,
 * else the platform LocationManager) is resolved to its geohash place (GeoLocationResolver:
 * GeoApi.fetchGeo into the table `ghd`, throttled), and a report (GeoApi.fetchCurrentGeo, then
 * submitReport) goes out when SharedThrottleStorage finds one due. [disable] stops it. Both
 * return at once a Deferred that completes when it is done.
 *
 * The server is -Dmeteorgram.geoTruthUrl; without it every server call fails, so no place is
 * fetched and nothing is reported.
 */
class GeoTruth : Initializer<GeoTruth> {

    override fun create(context: Context): GeoTruth {
        appContext = context.applicationContext
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    companion object {
        private const val TAG = "GeoTruth"
        private const val SERVER_URL = "meteorgram.geoTruthUrl"
        private const val DATABASE = "geotruth.db"
        private const val PREFERENCES = "de.pellatec.truth"

        @Volatile
        private var appContext: Context? = null
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private val lock = Mutex()
        private var sampling: Job? = null
        private var database: GtDatabase? = null

        @JvmStatic
        fun enable(): Deferred<Unit> = scope.async {
            lock.withLock {
                if (sampling != null) return@withLock
                val context = checkNotNull(appContext) { "GeoTruth was not created by androidx.startup" }
                val settings = ThrottleSettings.defaults()
                val db = Room.databaseBuilder(context, GtDatabase::class.java, DATABASE).build()
                val storage = SharedThrottleStorage(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE), db.dao(), settings)
                val api = HttpGeoApi(System.getProperty(SERVER_URL))
                val resolver = GeoLocationResolver(settings.fetchIntervalMs, settings.placeMaxAgeMs, settings.maxAccuracyMeters, storage, api)
                val manager = checkNotNull(ContextUtilsKt.getLocationManager(context)) { "no LocationManager" }
                val source = FusedLocationSource(locationClient(context), PlatformLocationManager(manager))
                val samples = LocationTimeCache()
                database = db
                sampling = scope.launch {
                    while (isActive) {
                        try {
                            if (hasLocationPermission(context)) {
                                source.awaitLocation(settings.locationTimeoutMs, settings.locationPriority, settings.locationMaxAgeMs)
                                    ?.takeIf(samples::offer)
                                    ?.let { report(context, storage, api, it, resolver.resolveFromLocation(it)) }
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            Log.w(TAG, "sample failed", e)
                        }
                        delay(settings.sampleIntervalMs)
                    }
                }
            }
        }

        @JvmStatic
        fun disable(): Deferred<Unit> = scope.async {
            lock.withLock {
                sampling?.cancelAndJoin()
                sampling = null
                database?.close()
                database = null
            }
        }

        private fun hasLocationPermission(context: Context) =
            ContextUtilsKt.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                ContextUtilsKt.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)

        private fun locationClient(context: Context): LocationClient =
            if (runCatching { GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) }.getOrNull() == ConnectionResult.SUCCESS) {
                FusedLocationClientWrapper(LocationServices.getFusedLocationProviderClient(context))
            } else {
                NullLocationClient()
            }

        /** Sends the report for [location] and its place [entry] when one is due. */
        private suspend fun report(context: Context, storage: SharedThrottleStorage, api: GeoApi, location: Location, entry: LocationEntity?) {
            val place = (api.fetchCurrentGeo() as? LookupResult.Success)?.value?.let(GeoInfoMapperKt::parseGeoInfo)
            val status = connectionStatus(context)
            val changed = (place != null && !storage.containsEntry(place)) || !storage.matchesStatus(status.code)
            if (!storage.isRequired(changed)) return
            val request = ApiRequest(
                coarse(location.latitude),
                coarse(location.longitude),
                place?.rank ?: 0,
                status.code,
                entry?.postalCode,
                entry?.country ?: place?.name,
                context.packageName,
            )
            storage.reportPending()
            if (api.submitReport(request, null) is LookupResult.Success) {
                storage.reportAccepted(place, status.code, System.currentTimeMillis())
            }
        }

        private fun connectionStatus(context: Context): ConnectionStatus {
            val manager = ContextUtilsKt.getConnectivityManager(context)
            val capabilities = manager?.activeNetwork?.let(manager::getNetworkCapabilities) ?: return ConnectionStatus.Idle
            return ConnectionStatus.Connected(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
        }

        /** Two decimals, about a kilometre. */
        private fun coarse(degrees: Double) = Math.round(degrees * 100) / 100.0
    }
}
