package de.pellatec.truth

/**
 * A VPN status level as a report sends it (ApiRequest.vpnStatus is [value]).
 */
sealed class Level(val value: Int) {
    object High : Level(1)
}
