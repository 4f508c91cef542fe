package com.ixdatra.partners

import android.content.Context
import android.content.pm.PackageManager
import com.ixdatra.IxdatraLog
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.config.models.ConfigSnapshot
import com.ixdatra.extensions.getCompatApplicationInfo
import com.ixdatra.internal.extensions.getStringCompat
import kotlinx.coroutines.awaitAll

/**
 * Registry of available partner adapters.
 *
 * Adapter classes are discovered from the application's manifest meta-data: every key whose
 * value is `ixdatra-adapter` is treated as the name of an adapter class.
 */
object PartnerRegistry {
    private val initFlag = AtomicFlag()

    // Available adapters that are loaded at runtime
    var adapters: List<PartnerAdapter> = emptyList()
        private set

    /** Adapters in the initialized state. */
    val initializedAdapters: List<PartnerAdapter>
        get() = adapters.filter { it.isInitialized }

    /** Adapters not yet initialized. */
    val uninitializedAdapters: List<PartnerAdapter>
        get() = adapters.filter { !it.isInitialized }

    /** Adapters with isReady() == true. */
    val readyAdapters: List<PartnerAdapter>
        get() = adapters.filter { it.isReady() }

    private fun instantiateAdapter(clazz: Class<*>): PartnerAdapter? {
        val adapter =
            try {
                // The class needs a callable no-argument constructor and must implement
                // PartnerAdapter. Otherwise the error is logged and the class yields no adapter.
                clazz.getDeclaredConstructor().newInstance() as PartnerAdapter
            } catch (t: Throwable) {
                IxdatraLog.e("Failed to instantiate adapter", t)
                return null
            }
        IxdatraLog.v("${adapter.name} adapter found (version ${adapter.version})")
        return adapter
    }

    /**
     * Discover and instantiate adapters declared in this application's manifest meta-data.
     *
     * Classes that cannot be loaded or instantiated produce no adapter.
     *
     * Runs only once; later calls return immediately.
     */
    fun loadAdapters(context: Context) {
        // Only the first call gets past this check. A later call never retries, even if the first
        // one found no adapters.
        if (!initFlag.set()) {
            return
        }

        adapters =
            readAdapterClassNames(context)
                .mapNotNull { className ->
                    try {
                        // A name whose class is not in the build is dropped without logging.
                        Class.forName(className)
                    } catch (e: Throwable) {
                        null
                    }
                }.mapNotNull { clazz ->
                    try {
                        instantiateAdapter(clazz)
                    } catch (e: Throwable) {
                        null
                    }
                }
    }

    /**
     * Warm up all discovered adapters.
     *
     * Must be called after [loadAdapters] so the adapter list is available.
     */
    fun warmUpAdapters(context: Context) {
        adapters.forEach { it.warmUp(context) }
    }

    /**
     * Clears all user data from all adapters.
     */
    suspend fun clearAllUserData(context: Context) {
        // Clears run concurrently. The first failure is rethrown once awaitAll sees it.
        adapters
            .map { adapter ->
                adapter.clearUserData(context)
            }.awaitAll()
    }

    /**
     * Disables or enables an adapter based on the provided Boolean value.
     */
    fun disableAdapter(
        context: Context,
        id: String,
        disabled: Boolean,
    ) {
        getAdapterById(id)?.disable(context, disabled)
    }

    /**
     * Get a [PartnerAdapter] by its ID.
     */
    fun getAdapterById(id: String): PartnerAdapter? = adapters.firstOrNull { id == it.id }

    /**
     * Initializes the adapters named in [config] and stops the adapters that remain uninitialized.
     */
    suspend fun initializeAdapters(
        context: Context,
        config: ConfigSnapshot,
    ) {
        // Initialize the adapters named by each config entry
        val runnables =
            config.partners.mapNotNull { entry ->
                try {
                    // An unknown id or an exception thrown here skips only that entry. Adapters
                    // not named in the config are never initialized.
                    getAdapterById(entry.id)?.initialize(context, entry.parameters)
                } catch (t: Throwable) {
                    // not rethrown
                    null
                }
            }

        // Await all the initialization blocks before continuing
        runnables.awaitAll()

        // Stop adapters that were not initialized
        val adaptersToStop = uninitializedAdapters
        // This covers adapters missing from the config as well as those whose initialization did
        // not complete.
        adaptersToStop.forEach { adapter ->
            adapter.stop(context)
        }
    }

    private fun readAdapterClassNames(context: Context): List<String> =
        try {
            val metaData =
                context.packageManager.getCompatApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA,
                ).metaData

            // Without manifest meta-data the bundle is null. The exception that follows is caught
            // below and gives an empty list.
            metaData.keySet().filter { key ->
                metaData.getStringCompat(key) == "ixdatra-adapter"
            }
        } catch (e: Throwable) {
            emptyList()
        }
}
