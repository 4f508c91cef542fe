package io.draderia.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs the collection while the SDK is started: the geo-IP cache, the 5G display state and location
 * updates; each location fix offers a speed test, which SpeedtestManager runs as the config allows.
 */
internal object CollectionManager {
    /** Fixes at most every 15 minutes or 500 m. */
    private const val MIN_TIME_MILLIS = 15 * 60 * 1000L
    private const val MIN_DISTANCE_METERS = 500f

    private val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

    @Volatile
    private var context: Context? = null

    @Volatile
    private var receivingLocations = false

    private val locationListener = LocationListener { location -> onLocation(location) }

    fun start(context: Context) {
        val appContext = context.applicationContext
        this.context = appContext
        GeoipCache.start(appContext)
        TelephonyDisplayTracker.register(appContext)
        retryLocationUpdates(appContext)
    }

    fun stop() {
        val appContext = context ?: return
        context = null
        if (receivingLocations) {
            locationManager(appContext)?.removeUpdates(locationListener)
            receivingLocations = false
        }
        GeoipCache.stop()
        TelephonyDisplayTracker.reset()
    }

    /** Asks for location updates unless they already come, e.g. once the permission was granted. */
    @SuppressLint("MissingPermission")
    fun retryLocationUpdates(context: Context) {
        if (this.context == null || receivingLocations) return
        val lm = locationManager(context) ?: return
        runCatching {
            lm.requestLocationUpdates(
                LocationManager.PASSIVE_PROVIDER, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, locationListener,
                Looper.getMainLooper(),
            )
            receivingLocations = true
            DraderiaLog.d("CollectionManager: location updates started")
        }.onFailure { DraderiaLog.d("CollectionManager: no location updates", it) }
    }

    private fun onLocation(location: Location) {
        val appContext = context ?: return
        scope.launch { SpeedtestManager.execute(appContext, location) }
    }

    private fun locationManager(context: Context): LocationManager? =
        context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
}
