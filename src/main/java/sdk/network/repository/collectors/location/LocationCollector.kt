package sdk.network.repository.collectors.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import java.time.OffsetDateTime
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.data.enums.Trusted
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.time.TrueTime
import sdk.network.CollectionState
import sdk.network.DataCollector
import sdk.network.LocationListener2
import sdk.network.LocationListenerAdapter

/**
 * Listens to the GPS, network and passive providers (with a location permission) and keeps the
 * newest fix; registered LocationListener2s (the coverage tracker) get a snapshot of each fix.
 */
object LocationCollector : DataCollector() {

    private const val MIN_TIME_MS = 1000L

    private lateinit var appContext: Context
    private var locationManager: LocationManager? = null
    private val listeners = CopyOnWriteArrayList<LocationListener2>()
    private var adapter: LocationListenerAdapter? = null

    @Volatile
    private var lastLocation: Location? = null

    fun getInstance(appContext: Context): LocationCollector {
        if (!::appContext.isInitialized) {
            this.appContext = appContext
            locationManager = appContext.getSystemService(LocationManager::class.java)
        }
        return this
    }

    fun register(listener: LocationListener2) {
        if (listener !in listeners) listeners.add(listener)
    }

    /** The newest fix, its age counted to now; null before the first fix. */
    fun getLocationSnapshot(): LocationSnapshot? = lastLocation?.let { toSnapshot(it) }

    /** Keeps a fix (from the providers, or handed in) as the newest. */
    fun submitLocation(location: Location) {
        lastLocation = location
        val snapshot = toSnapshot(location)
        listeners.forEach { it.onLocation(snapshot) }
    }

    private fun hasPermission(): Boolean =
        appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    override suspend fun collect(): CollectionState {
        if (adapter != null) return CollectionState.ALREADY_STARTED
        val manager = locationManager ?: return CollectionState.STOPPED
        if (!hasPermission()) return CollectionState.MISSING_PERMISSIONS
        val listener = LocationListenerAdapter(this)
        withContext(Dispatchers.Main) {
            for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)) {
                if (provider !in manager.allProviders) continue
                runCatching { manager.getLastKnownLocation(provider)?.let { submitLocation(it) } }
                runCatching { manager.requestLocationUpdates(provider, MIN_TIME_MS, 0f, listener, Looper.getMainLooper()) }
            }
        }
        adapter = listener
        return CollectionState.STARTED
    }

    override suspend fun onStop() {
        adapter?.let { l -> runCatching { locationManager?.removeUpdates(l) } }
        adapter = null
    }

    private fun toSnapshot(location: Location): LocationSnapshot {
        val ageMillis = (SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos) / 1_000_000
        @Suppress("DEPRECATION")
        val mock = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock else location.isFromMockProvider
        return LocationSnapshot(
            time = TrueTime(location.time, Trusted.NOT_TRUSTED, OffsetDateTime.now().offset.totalSeconds / 60),
            provider = location.provider,
            lat = location.latitude,
            lng = location.longitude,
            altitude = location.altitude,
            speed = location.speed,
            accuracy = if (location.hasAccuracy()) location.accuracy else null,
            ageMillis = ageMillis,
            isMock = mock,
            countryCode = null,
            h3Index = null
        )
    }
}
