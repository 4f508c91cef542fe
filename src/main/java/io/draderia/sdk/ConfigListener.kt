package io.draderia.sdk

/** Told by ConfigManager when a fetched config differs from the previous one. */
internal interface ConfigListener {
    fun onConfigChanged(oldConfig: RemoteConfig?, config: RemoteConfig)
}
