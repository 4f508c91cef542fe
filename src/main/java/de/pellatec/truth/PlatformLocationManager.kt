package de.pellatec.truth

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Looper
import androidx.annotation.RequiresApi
import java.util.concurrent.Executor
import java.util.function.Consumer

/**
 * The platform LocationManager calls FusedLocationSource makes. The location permission is
 * checked before the SDK samples (GeoTruth), so the calls are made as they are.
 */
@SuppressLint("MissingPermission")
class PlatformLocationManager(private val manager: LocationManager) {
    fun getAllProviders(): List<String>? = manager.allProviders

    fun getLastKnownLocation(provider: String): Location? = manager.getLastKnownLocation(provider)

    fun isProviderEnabled(provider: String): Boolean = manager.isProviderEnabled(provider)

    /** One current location (API 30+); [consumer] gets null when none comes. */
    @RequiresApi(Build.VERSION_CODES.R)
    fun requestSingleUpdate(provider: String, cancellation: CancellationSignal, executor: Executor, consumer: Consumer<Location?>) =
        manager.getCurrentLocation(provider, cancellation, executor, consumer)

    fun requestLocationUpdates(provider: String, interval: Long, minDistance: Float, intent: PendingIntent) =
        manager.requestLocationUpdates(provider, interval, minDistance, intent)

    fun requestLocationUpdates(provider: String, interval: Long, minDistance: Float, listener: LocationListener, looper: Looper) =
        manager.requestLocationUpdates(provider, interval, minDistance, listener, looper)

    fun removeUpdates(intent: PendingIntent) = manager.removeUpdates(intent)

    fun removeUpdates(listener: LocationListener) = manager.removeUpdates(listener)
}
