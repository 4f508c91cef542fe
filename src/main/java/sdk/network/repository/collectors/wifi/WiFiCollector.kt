package sdk.network.repository.collectors.wifi

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import android.os.SystemClock
import sdk.data.enums.wifi.WiFiStandard
import sdk.data.model.wifi.NearbyAP
import sdk.data.model.wifi.WiFiSnapshot
import sdk.network.CollectionState
import sdk.network.DataCollector
import sdk.network.data.remote.config.RemoteConfig

/**
 * Reads the Wi-Fi connection and the last scan's access points on demand (the scan age counts from
 * the newest result). Nearby APs and the security type are left out when the remote WiFiConfig
 * says so.
 */
object WiFiCollector : DataCollector() {

    private lateinit var appContext: Context
    private var wifiManager: WifiManager? = null

    fun getInstance(appContext: Context): WiFiCollector {
        if (!::appContext.isInitialized) {
            this.appContext = appContext
            wifiManager = appContext.getSystemService(WifiManager::class.java)
        }
        return this
    }

    /** Nothing to register: the snapshot is read when asked for. */
    override suspend fun collect(): CollectionState =
        if (wifiManager == null) CollectionState.STOPPED else CollectionState.STARTED

    override suspend fun onStop() = Unit

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun getWiFiSnapshot(): WiFiSnapshot? {
        val manager = wifiManager ?: return null
        val config = RemoteConfig.config?.wiFiConfig
        val includeNearby = config?.includeNearbyAps ?: true
        val includeSecurity = config?.includeSecurity ?: true
        val info = manager.connectionInfo
        val scans: List<ScanResult> = try { manager.scanResults.orEmpty() } catch (e: SecurityException) { emptyList() }
        val connected = info != null && info.supplicantState == SupplicantState.COMPLETED
        val bssid = info?.bssid?.takeIf { connected && it != "02:00:00:00:00:00" }
        val own = scans.firstOrNull { bssid != null && it.BSSID.equals(bssid, ignoreCase = true) }
        val newestScanMicros = scans.maxOfOrNull { it.timestamp }
        val scanAge = newestScanMicros?.let { SystemClock.elapsedRealtime() - it / 1000 } ?: -1L
        val nearby = if (includeNearby) scans.map { scan ->
            NearbyAP(
                bssid = scan.BSSID.orEmpty(),
                ssid = scan.SSID.orEmpty(),
                signalDbm = scan.level,
                standard = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) standardOf(scan.wifiStandard) else WiFiStandard.UNKNOWN,
                frequency = scan.frequency,
                channelWidth = widthMhz(scan.channelWidth),
                security = if (includeSecurity) scan.capabilities else null,
                manufacturer = null
            )
        } else emptyList()
        val sdk29 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        val sdk30 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        return WiFiSnapshot(
            nearbyApsScanAgeMillis = scanAge,
            isConnected = connected,
            ssid = info?.ssid?.takeIf { connected && it != WifiManager.UNKNOWN_SSID }?.removeSurrounding("\""),
            bssid = bssid,
            standard = if (connected && sdk30) standardOf(info!!.wifiStandard) else WiFiStandard.UNKNOWN,
            signalDbm = info?.rssi?.takeIf { connected },
            frequency = info?.frequency?.takeIf { connected },
            channelWidth = own?.let { widthMhz(it.channelWidth) },
            security = if (includeSecurity) own?.capabilities else null,
            nearbyCount = if (includeNearby) scans.size else null,
            nearbyAps = nearby,
            supplicantState = info?.supplicantState,
            linkSpeed = info?.linkSpeed?.takeIf { connected },
            linkSpeedRx = if (connected && sdk29) info!!.rxLinkSpeedMbps else null,
            linkSpeedTx = if (connected && sdk29) info!!.txLinkSpeedMbps else null,
            linkSpeedRxMax = if (connected && sdk30) info!!.maxSupportedRxLinkSpeedMbps else null,
            linkSpeedTxMax = if (connected && sdk30) info!!.maxSupportedTxLinkSpeedMbps else null,
            manufacturer = null
        )
    }

    private fun standardOf(value: Int): WiFiStandard = when (value) {
        ScanResult.WIFI_STANDARD_11N -> WiFiStandard.WIFI_4
        ScanResult.WIFI_STANDARD_11AC -> WiFiStandard.WIFI_5
        ScanResult.WIFI_STANDARD_11AX -> WiFiStandard.WIFI_6
        ScanResult.WIFI_STANDARD_11BE -> WiFiStandard.WIFI_7
        else -> WiFiStandard.UNKNOWN
    }

    private fun widthMhz(width: Int): Int? = when (width) {
        ScanResult.CHANNEL_WIDTH_20MHZ -> 20
        ScanResult.CHANNEL_WIDTH_40MHZ -> 40
        ScanResult.CHANNEL_WIDTH_80MHZ -> 80
        ScanResult.CHANNEL_WIDTH_160MHZ, ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ -> 160
        5 -> 320
        else -> null
    }
}
