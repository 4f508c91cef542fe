/*
 * Returns the config unchanged only when it is non-null, enabled is exactly true and servers is
 * non-empty. In every other case it logs the reason and returns null.
 */
package io.draderia.sdk

fun validate(config: SpeedtestConfig?): SpeedtestConfig? {
    if (config == null) {
        DraderiaLog.d("SpeedtestConfig: not available")
        return null
    }

    // A null enabled counts as disabled.
    if (config.enabled != true) {
        DraderiaLog.d("SpeedtestConfig: not enabled")
        return null
    }

    val servers = config.servers
    if (servers.isNullOrEmpty()) {
        DraderiaLog.d("SpeedtestConfig: config missing servers")
        return null
    }

    return config
}
