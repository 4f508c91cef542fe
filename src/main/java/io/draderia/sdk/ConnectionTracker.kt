package io.draderia.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows the default network: its transport (null when it is neither Wi-Fi nor cellular, or when
 * there is none) and whether it runs through a VPN.
 */
internal object ConnectionTracker {
    private val listeners = CopyOnWriteArrayList<ConnectionListener>()

    @Volatile
    private var currentType: NetworkTransport? = null

    @Volatile
    private var vpnActive: Boolean? = null

    private var started = false

    fun getCurrentType(): NetworkTransport? = currentType

    fun getVpnActive(): Boolean? = vpnActive

    fun addListener(listener: ConnectionListener) {
        listeners.addIfAbsent(listener)
    }

    /** Reads the current default network and follows its changes; once per process. */
    @Synchronized
    fun start(context: Context) {
        if (started) return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        runCatching {
            update(cm.activeNetwork?.let { cm.getNetworkCapabilities(it) })
            cm.registerDefaultNetworkCallback(callback)
            started = true
        }.onFailure { DraderiaLog.w("ConnectionTracker: cannot follow the network", it) }
    }

    private fun update(capabilities: NetworkCapabilities?) {
        val type = when {
            capabilities == null -> null
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkTransport.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkTransport.CELLULAR
            else -> null
        }
        val vpn = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        val changed = type != currentType || vpn != vpnActive
        currentType = type
        vpnActive = vpn
        if (changed) {
            DraderiaLog.d("ConnectionTracker: network $type (vpn=$vpn)")
            listeners.forEach { it.onNetworkChanged() }
        }
    }

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            update(capabilities)
        }

        override fun onLost(network: Network) {
            update(null)
        }
    }
}
