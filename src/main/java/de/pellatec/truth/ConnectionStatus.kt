package de.pellatec.truth

/**
 * The device's network state as a report sends it (ApiRequest.connectionStatus is [code]).
 */
sealed class ConnectionStatus(val code: Int) {
    /** No active network. */
    object Idle : ConnectionStatus(0)

    /** An active network; [validated] when the system has checked that it reaches the internet. */
    data class Connected(val validated: Boolean) : ConnectionStatus(1)
}
