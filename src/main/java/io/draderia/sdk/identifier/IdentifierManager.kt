package io.draderia.sdk.identifier

import android.content.Context
import io.draderia.sdk.AdvertisingIdProvider
import io.draderia.sdk.AndroidIdSource
import io.draderia.sdk.DeviceIdentifier
import io.draderia.sdk.IdentifierSource
import io.draderia.sdk.DraderiaLog
import io.draderia.sdk.VendorIdSource
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Caches the device [DeviceIdentifier] for the lifetime of the process.
 *
 * The manager resolves the first identifier available from [IMPLEMENTATIONS], in order.
 *
 * Once resolved, the identifier is cached in memory by this object for the duration of the
 * initialized app's lifetime.
 */
internal object IdentifierManager {

    /** Candidate implementations in priority order. */
    private val IMPLEMENTATIONS: List<IdentifierSource> = listOf(
        AdvertisingIdProvider,
        AndroidIdSource,
        VendorIdSource
    )

    private val mutex = Mutex()

    /** Cached device identifier. Null until [fetch] has resolved one. */
    @Volatile
    var value: DeviceIdentifier? = null
        private set

    /**
     * Returns the device identifier, fetching it if none is cached yet and caching the result.
     *
     * Once an identifier has been resolved, subsequent calls return the cached value.
     *
     * @param context A context used to query system identifier services.
     * @return The [DeviceIdentifier] when available, otherwise null.
     */
    suspend fun fetch(context: Context): DeviceIdentifier? {
        // The lock stops concurrent callers from querying the sources at the same time; a later
        // caller waits and then gets the cached value.
        mutex.withLock {
            if (value == null) {
                // A source that throws or returns null is skipped, and the flow stops at the first
                // non-null identifier, so later sources are not queried.
                val identifier = IMPLEMENTATIONS
                    .asFlow()
                    .mapNotNull { source -> runCatching { source.fetchIdentifier(context) }.getOrNull() }
                    .firstOrNull()

                if (identifier != null) {
                    DraderiaLog.d("IdentifierManager: fetched user identifier (${identifier.value})")
                }

                // A null result is stored as well, so the next call tries every source again.
                value = identifier
            }

            return value
        }
    }
}
