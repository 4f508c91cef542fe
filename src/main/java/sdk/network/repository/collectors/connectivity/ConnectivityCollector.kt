package sdk.network.repository.collectors.connectivity

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import sdk.data.model.ConnectivityInfo
import sdk.data.model.ConnectivityType
import sdk.data.model.MobileConnectionInfo
import sdk.data.model.WiFiConnectionInfo
import sdk.network.CollectionState
import sdk.network.DataCollector

/**
 * Follows the default network through a ConnectivityManager callback and keeps what it is:
 * Wi-Fi, mobile, other (Ethernet...) or none, with its Wi-Fi or SIM details and the VPN flag.
 */
object ConnectivityCollector : DataCollector() {

    private lateinit var appContext: Context
    private lateinit var connectivityManager: ConnectivityManager
    private var callback: ConnectivityManager.NetworkCallback? = null

    @Volatile
    private var currentConnectivityInfo = ConnectivityInfo(ConnectivityType.UNKNOWN)

    fun getInstance(appContext: Context): ConnectivityCollector {
        if (!::appContext.isInitialized) {
            this.appContext = appContext
            connectivityManager = appContext.getSystemService(ConnectivityManager::class.java)!!
            currentConnectivityInfo = readConnectivityInfo()
        }
        return this
    }

    fun getCurrentConnectivityInfo(): ConnectivityInfo = currentConnectivityInfo

    /** Reads the default network again (also called when the SIM subscriptions change). */
    fun notifyConnectivityChanged() {
        currentConnectivityInfo = readConnectivityInfo()
    }

    override suspend fun collect(): CollectionState {
        if (callback != null) return CollectionState.ALREADY_STARTED
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = notifyConnectivityChanged()
            override fun onLost(network: Network) = notifyConnectivityChanged()
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) = notifyConnectivityChanged()
        }
        connectivityManager.registerDefaultNetworkCallback(cb)
        callback = cb
        notifyConnectivityChanged()
        return CollectionState.STARTED
    }

    override suspend fun onStop() {
        callback?.let { runCatching { connectivityManager.unregisterNetworkCallback(it) } }
        callback = null
    }

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun readConnectivityInfo(): ConnectivityInfo {
        val caps = try {
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        } catch (e: SecurityException) {
            return ConnectivityInfo(ConnectivityType.UNKNOWN)
        } ?: return ConnectivityInfo(ConnectivityType.NONE)
        val vpn = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                val wifi = appContext.getSystemService(WifiManager::class.java)?.connectionInfo
                ConnectivityInfo(
                    ConnectivityType.WIFI,
                    wifiInfo = wifi?.let {
                        WiFiConnectionInfo(it.ssid?.removeSurrounding("\""), it.bssid, it.rssi, it.frequency, it.linkSpeed)
                    },
                    isVpnActive = vpn
                )
            }
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                val subId = SubscriptionManager.getDefaultDataSubscriptionId()
                val tm = appContext.getSystemService(TelephonyManager::class.java)
                val operator = tm?.simOperator.orEmpty()
                val slot = runCatching { SubscriptionManager.getSlotIndex(subId) }.getOrDefault(-1)
                ConnectivityInfo(
                    ConnectivityType.MOBILE,
                    mobileInfo = MobileConnectionInfo(
                        tm?.simOperatorName,
                        operator.take(3).ifEmpty { null },
                        operator.drop(3).ifEmpty { null },
                        slot,
                        subId
                    ),
                    isVpnActive = vpn
                )
            }
            else -> ConnectivityInfo(ConnectivityType.OTHER, isVpnActive = vpn)
        }
    }
}
