/*
 * Supplies device locations from either a fused client or the platform location manager, choosing
 * by whether the fused client is a NullLocationClient. One-shot lookups first try a cached or
 * last-known location within a maximum age, then fall back to requesting a new fix. Streams are
 * built with callbackFlow and unregister their listener or callback when collection stops. Stream
 * emissions and new fixes go through cacheBestLocation, which keeps the newest usable location in
 * a volatile field shared across the listener thread, the executor and coroutines.
 */
package de.pellatec.truth

import android.app.PendingIntent
import android.location.Location
import android.os.CancellationSignal
import android.os.Looper
import com.google.android.gms.tasks.CancellationTokenSource
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

internal class FusedLocationSource(
    private val fusedClient: LocationClient,
    private val locationManager: PlatformLocationManager,
) : LocationUpdatesApi {
    // True when the fused client is a NullLocationClient; the platform providers are used instead.
    private val usesFused: Boolean = fusedClient is NullLocationClient
    /**
     * Lazy, so the checker, handler thread and executor are created only on first use.
     */
    private val errorFilter by lazy { GmsErrorChecker() }
    /**
     * Listeners from both sources are called back on this single handler thread's looper.
     */
    private val looper: Looper by lazy { HandlerThreads.createHandlerThread(errorFilter::isRetryable).looper }
    /**
     * Used only by requestSingleUpdate on Android R or later.
     */
    private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    @Volatile
    private var lastLocation: Location? = null

    /**
     * Asks every platform provider plus "fused", with duplicates removed, and drops providers
     * whose lookup throws or returns null. If listing the providers fails, the result is an empty
     * list.
     */
    fun getAllLocations(): List<Location> = runCatching {
        val providers = (locationManager.getAllProviders() ?: emptyList<String>()).plus("fused").distinct()
        providers.mapNotNull { provider ->
            runCatching { locationManager.getLastKnownLocation(provider) }.getOrNull()
        }
    }.getOrDefault(emptyList()).copyList()

    /**
     * On the platform path each Location is wrapped in a one-element list, so both branches emit
     * List<Location>. Every emitted list is copied, and its newest usable entry is cached.
     */
    override fun observeLocationUpdates(request: EncryptedPayload): Flow<List<Location>> = (if (usesFused) {
        locationUpdatesFlow(
            provider = providerFor(request.priority),
            interval = request.intervalMillis,
            minDistance = request.minDistance,
        ).map { listOf(it) }
    } else {
        locationFlow(request)
    }).map { it.copyList() }.onEach(::cacheBestLocation)

    /**
     * recover {} turns any failure from the platform removal into Unit, so getOrThrow never throws
     * here. Removal from the fused client then always runs, and its deferred is returned.
     */
    override fun removeLocationUpdates(
        intent: PendingIntent,
    ): Deferred<Void?> = runCatching { locationManager.removeUpdates(intent) }
        .recover {}
        .getOrThrow()
        .run { fusedClient.removeLocationUpdates(intent).asDeferred() }

    override fun requestLocationUpdates(
        request: EncryptedPayload,
        intent: PendingIntent,
        replace: Boolean,
    ): Deferred<Void?> = if (usesFused) {
        // Platform registration is synchronous, so an already completed deferred is returned.
        requestPendingUpdates(request = request, intent = intent, provider = null)
        CompletableDeferred<Void?>().apply { complete(null) }
    } else {
        // Platform updates are added alongside the fused request only when replace is true.
        if (replace) requestPendingUpdates(request = request, intent = intent, provider = null)
        fusedClient.requestLocationUpdates(request, intent).asDeferred()
    }

    /**
     * Only priority and interval vary; every other positional argument is a constant.
     */
    fun buildRequest(
        quality: Int,
        interval: Long?,
    ): EncryptedPayload = EncryptedPayload(
        0L,
        0f,
        quality,
        0L,
        0L,
        1,
        interval,
    )

    /**
     * The original result is cached before a copy is returned. A null result leaves the cache
     * unchanged, because cacheBestLocation returns early on an empty list.
     */
    suspend fun awaitLocation(quality: Int, interval: Long?): Location? =
        (if (usesFused) awaitSingleUpdate(quality) else awaitCurrentLocation(quality, interval)).also(::cacheLocation)
            ?.copyLocation()

    suspend fun awaitSingleUpdate(quality: Int): Location? {
        // A quality with no enabled provider gives null without registering anything.
        val provider = providerFor(quality) ?: return null
        val result = CompletableDeferred<Location?>()
        val cancellation = CancellationSignal().apply {
            setOnCancelListener { result.complete(null) }
        }
        // Before R, the first emission of a platform flow is used instead. Collecting it suspends
        // until one fix arrives, then ends collection, which removes the listener.
        if (SdkChecksKt.isROrLater()) {
            locationManager.requestSingleUpdate(provider, cancellation, executor) { location ->
                result.complete(location)
            }
        } else {
            result.complete(
                locationUpdatesFlow(provider = provider, interval = 0L, minDistance = 0f)
                    .first()
            )
        }
        return try {
            result.await().also(::cacheLocation)
        } finally {
            // Reached uncompleted only when the await was cancelled; cancelling the signal then
            // stops the platform request.
            if (!result.isCompleted) cancellation.cancel()
        }
    }

    suspend fun awaitLastLocation(timeoutMs: Long): Location? =
        fusedClient.getLastLocation().awaitWithTimeout(timeoutMs)

    /**
     * The whole lookup, including any new fix, is bounded by timeoutMs, and maxAgeMs doubles as
     * the update interval. A SecurityException gives null, while other exceptions propagate.
     */
    override suspend fun awaitLocation(timeoutMs: Long, quality: Int, maxAgeMs: Long): Location? =
        withTimeoutOrNull(timeoutMs) {
            try {
                awaitFreshLocation(maxAgeMs) ?: awaitLocation(quality = quality, interval = maxAgeMs)
            } catch (e: SecurityException) {
                null
            }
        }

    suspend fun awaitCurrentLocation(quality: Int, interval: Long?): Location? = if (usesFused) {
        null
    } else if (SdkChecksKt.isSOrLater().not()) {
        // Below S, the newest location in the first batch from the fused updates stream is used.
        locationFlow(buildRequest(quality = quality, interval = interval))
            .first()
            .maxByOrNull { it.time }
    } else {
        try {
            val cancellationSource = CancellationTokenSource()
            val task = fusedClient.getCurrentLocation(quality, cancellationSource.token)
            task.awaitCancellable(cancellationSource)
        } catch (e: SecurityException) {
            null
        }
    }

    suspend fun awaitFreshLocation(maxAgeMs: Long): Location? {
        // A fresh cached location is returned as is, without caching or copying it again.
        lastLocation?.withinAge(maxAgeMs)?.let { return it }
        // Platform last-known locations are tried before the fused client's last location, and the
        // fused lookup is given maxAgeMs as its timeout.
        val fresh = getBestLastLocation()?.withinAge(maxAgeMs)
            ?: awaitLastLocation(maxAgeMs)?.withinAge(maxAgeMs)
        cacheLocation(fresh)
        return fresh?.copyLocation()
    }

    fun getBestLastLocation(): Location? = getAllLocations().maxByOrNull { it.time }

    fun cacheLocation(location: Location?) {
        cacheBestLocation(listOfNotNull(location))
    }

    fun cacheBestLocation(locations: List<Location>) {
        // Example: cached time 1000 and a usable candidate at 1500 replaces it; a candidate at 900
        // is ignored. An empty cache accepts any candidate, usable or not.
        val candidate = locations.maxByOrNull { it.time } ?: return
        val current = lastLocation
        if (current == null || (candidate.time > current.time && candidate.isUsable())) {
            lastLocation = candidate
        }
    }

    /**
     * Any other quality gives null, so single updates return null and platform streams are empty.
     */
    fun providerFor(quality: Int): String? = when (quality) {
        // Priority.PRIORITY_HIGH_ACCURACY
        100 -> {
            "fused".takeIf(locationManager::isProviderEnabled)
                ?: "gps".takeIf(locationManager::isProviderEnabled)
                ?: "network".takeIf(locationManager::isProviderEnabled)
                ?: "passive".takeIf(locationManager::isProviderEnabled)
        }

        // Priority.PRIORITY_BALANCED_POWER_ACCURACY and Priority.PRIORITY_LOW_POWER
        102, 104 -> "network".takeIf(locationManager::isProviderEnabled)
            ?: "passive".takeIf(locationManager::isProviderEnabled)
        // Priority.PRIORITY_PASSIVE
        105 -> "passive".takeIf(locationManager::isProviderEnabled)
        else -> null
    }

    fun requestPendingUpdates(
        request: EncryptedPayload,
        intent: PendingIntent,
        provider: String?,
    ) {
        // An explicit provider is used only if it is enabled; otherwise the provider is derived
        // from the request priority.
        val resolvedProvider = provider?.takeIf(locationManager::isProviderEnabled) ?: providerFor(request.priority)
        // With no usable provider, nothing is registered and no error is raised.
        resolvedProvider?.takeIf { it.isNotBlank() }?.let { providerName ->
            locationManager.requestLocationUpdates(
                providerName,
                request.intervalMillis,
                request.minDistance,
                intent,
            )
        }
    }

    fun locationFlow(request: EncryptedPayload): Flow<List<Location>> = if (usesFused) {
        emptyFlow()
    } else callbackFlow {
        // trySend does not block the looper thread that delivers callbacks.
        val callback = callbackFor { trySend(it) }
        runCatching {
            fusedClient.requestLocationUpdates(request, callback, looper).await()
        }.onFailure { close(it) }
        awaitClose { fusedClient.removeLocationUpdates(callback) }
    }

    fun locationUpdatesFlow(
        provider: String?,
        interval: Long,
        minDistance: Float,
    ): Flow<Location> = provider?.let { resolvedProvider ->
        callbackFlow {
            // The platform listener forwards each fix into the flow the same way as the fused
            // callback.
            val listener = listenerFor { trySend(it) }
            runCatching {
                locationManager.requestLocationUpdates(
                    resolvedProvider,
                    interval,
                    minDistance,
                    listener,
                    looper,
                )
            }.onFailure { close(it) }
            // Runs when the collector stops or the flow is closed, so the listener is always
            // unregistered.
            awaitClose { locationManager.removeUpdates(listener) }
        }
    } ?: emptyFlow()
}
