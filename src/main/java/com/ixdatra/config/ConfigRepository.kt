package com.ixdatra.config

import com.ixdatra.config.models.ConfigSnapshot

/** The config last fetched by Ixdatra.initialize. */
object ConfigRepository {
    @Volatile
    private var config: ConfigSnapshot? = null

    fun getConfig(): ConfigSnapshot? = config

    fun setConfig(config: ConfigSnapshot) {
        this.config = config
    }
}
