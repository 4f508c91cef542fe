package io.draderia.sdk

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the remote config: fetched with POST v1/config, kept in the preferences (key "config") so
 * that the last one known, with its kill switch, applies before the next fetch succeeds.
 */
internal object ConfigManager {
    private const val PREFS_NAME = "io.draderia.sdk"
    private const val KEY_CONFIG = "config"

    private val listeners = CopyOnWriteArrayList<ConfigListener>()

    /** The current config; null until one was fetched or loaded. */
    @Volatile
    var config: RemoteConfig? = null
        private set

    fun addListener(listener: ConfigListener) {
        listeners.addIfAbsent(listener)
    }

    /**
     * Fetches the config and makes it current; listeners hear of a change. A failed fetch throws
     * and leaves the current config, or the stored one if none is current yet.
     */
    suspend fun refreshConfig(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (config == null) {
            config = prefs.getObject(KEY_CONFIG, RemoteConfig::class) as RemoteConfig?
        }
        val request = ConfigRequest(
            appId = context.packageName,
            installId = prefs.getOrPutString("uuid") { UuidHelper.generateUuid() },
        )
        val response = ServiceLocator.getService().fetchConfig(request)
        val fetched = response.result
        check(response.success && fetched != null) { "Config fetch failed: ${response.error}" }

        val old = config
        config = fetched
        prefs.edit().putObject(KEY_CONFIG, fetched, RemoteConfig::class).apply()
        if (old != fetched) {
            DraderiaLog.d("ConfigManager: config changed")
            listeners.forEach { it.onConfigChanged(old, fetched) }
        }
    }
}
