/*
 * Keeps the latest GeoIP result in memory and refetches it through GeoIpClient whenever a network
 * with internet capability becomes available. start registers the network callback, stop
 * unregisters it and clears job, cache and the started flag, and fetchGeoip lets callers share a
 * running fetch, reuse the cached result or start a new one. job and cache are volatile so writes
 * from the coroutine and callback threads are seen by callers.
 */
package io.draderia.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

internal object GeoipCache {

    private val scope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    @Volatile
    private var cache: GeoipResult? = null

    @Volatile
    private var job: Deferred<GeoipResult?>? = null

    private var started = false

    private var connectivityManager: ConnectivityManager? = null

    fun stop() {
        // runCatching absorbs the exception thrown when the callback is not currently registered.
        connectivityManager?.let { runCatching { it.unregisterNetworkCallback(networkCallback) } }
        connectivityManager = null
        job?.cancel()
        job = null
        cache = null
        started = false
    }

    fun start(context: Context) {
        if (started) return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return
        val req = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // On registration the system reports each matching network already up through onAvailable,
        // which starts the first fetch.
        cm.registerNetworkCallback(req, networkCallback)
        connectivityManager = cm
        started = true
        DraderiaLog.d("GeoipCache: started")
    }

    /**
     * Awaits a running job; otherwise returns the cached result or starts a new fetch, so a
     * failed fetch is retried.
     */
    suspend fun fetchGeoip(): GeoipResult? {
        val currentJob = job
        if (currentJob != null && currentJob.isActive) return currentJob.await()

        val cached = cache
        if (cached != null) return cached

        return refresh().await()
    }

    @Synchronized
    private fun refresh(force: Boolean = false): Deferred<GeoipResult?> {
        val currentJob = job
        // Without force, concurrent callers share the running job instead of starting a second
        // fetch; the network callback forces a new one.
        if (!force && currentJob != null && currentJob.isActive) {
            return currentJob
        }

        // Cleared first so that, if the new fetch fails, cache stays null and the next fetchGeoip
        // starts another fetch instead of returning the earlier result.
        cache = null

        val newJob = scope.async {
            val result = runCatching { GeoIpClient.INSTANCE.fetchGeo() }
            result.onFailure { DraderiaLog.w("GeoipCache: fetch failed", it) }
            if (result.isSuccess) DraderiaLog.d("GeoipCache: updated")
            // Only a successful fetch writes cache; a failure resolves the job to null.
            result.getOrNull()?.also { cache = it }
        }

        job = newJob
        return newJob
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            DraderiaLog.d("GeoipCache: network changed, refreshing")
            refresh(force = true)
        }
    }
}
