package com.ixdatra

import android.annotation.SuppressLint
import android.content.Context
import com.ixdatra.api.ApiServiceHolder
import com.ixdatra.api.extensions.fetchConfig
import com.ixdatra.config.ConfigRepository
import com.ixdatra.consent.ConsentManager
import com.ixdatra.consent.iab.IabPreferenceWatcher
import com.ixdatra.consent.models.ConsentData
import com.ixdatra.consent.sfbx.SfbxPreferenceListener
import com.ixdatra.internal.IxdatraInitializer
import com.ixdatra.partners.PartnerRegistry
import com.ixdatra.ping.PingScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Entry point of the mediation layer: fetches the config for an asset key, then starts and stops
 * the partner adapters that the config names.
 */
@SuppressLint("StaticFieldLeak")
object Ixdatra {
    const val versionName = "2.1.0"

    private lateinit var appContext: Context

    val context: Context
        get() = appContext

    @Volatile
    var isStarted = false
        private set

    private var initialized = false
    private val initializationBlocks = mutableListOf<() -> Unit>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun setContext(context: Context) {
        appContext = context.applicationContext
    }

    /** Runs [block] once a config has been fetched, at once if that already happened. */
    @Synchronized
    fun waitForInitialization(block: () -> Unit) {
        if (initialized) block() else initializationBlocks.add(block)
    }

    @Synchronized
    private fun onInitialized() {
        initialized = true
        initializationBlocks.forEach { it() }
        initializationBlocks.clear()
    }

    /**
     * Fetches the config for [assetKey]; [callback] gets the outcome on the main thread. With
     * [autoStart] a successful initialization also starts the adapters.
     */
    @JvmStatic
    fun initialize(context: Context, assetKey: String, autoStart: Boolean, callback: (Boolean) -> Unit) {
        IxdatraInitializer.initialize(context)
        Settings.setAssetKey(context, assetKey)
        IabPreferenceWatcher.register(context)
        SfbxPreferenceListener.register(context)
        PingScheduler.initialize(context)
        scope.launch {
            val config = ApiServiceHolder.getService().fetchConfig(context, assetKey)
                .onFailure { IxdatraLog.e("Failed to fetch config", it) }
                .getOrNull()
            if (config != null) {
                ConfigRepository.setConfig(config)
                onInitialized()
            }
            withContext(Dispatchers.Main) {
                if (config != null && autoStart) start(context)
                callback(config != null)
            }
        }
    }

    /** Initializes and starts the adapters named in the config, and the ping. */
    @JvmStatic
    fun start(context: Context) {
        val config = ConfigRepository.getConfig() ?: return IxdatraLog.e("Ixdatra is not initialized")
        isStarted = true
        scope.launch { PartnerRegistry.initializeAdapters(context, config) }
        PingScheduler.start(context)
    }

    @JvmStatic
    fun stop(context: Context) {
        isStarted = false
        PingScheduler.stop(context)
        PartnerRegistry.adapters.forEach { it.stop(context) }
    }

    /** Ids of the adapters that the manifest registers. */
    @JvmStatic
    fun getFoundAdapters(): Iterable<String> = PartnerRegistry.adapters.map { it.id }

    @JvmStatic
    fun disableAdapter(context: Context, id: String, disabled: Boolean) {
        IxdatraInitializer.initialize(context)
        PartnerRegistry.disableAdapter(context, id, disabled)
    }

    @JvmStatic
    fun enableBackgroundLocation(context: Context, enabled: Boolean) {
        IxdatraInitializer.initialize(context)
        Settings.setBackgroundLocationEnabled(context, enabled)
    }

    /** The user's consent as the app asked for it. */
    object Consent {
        @JvmStatic
        fun set(context: Context, granted: Boolean) {
            ConsentManager.set(context, ConsentData(granted = granted))
        }
    }
}
