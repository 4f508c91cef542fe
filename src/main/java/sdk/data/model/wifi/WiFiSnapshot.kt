package sdk.data.model.wifi

import android.net.wifi.SupplicantState
import sdk.data.enums.wifi.WiFiStandard

/**
 * Wi-Fi 핵심 정보
 * @param nearbyApsScanAgeMillis 마지막 스캔 결과 수신 시점 기준 경과 시간 (ms)
 * @param supplicantState 현재 Wi-Fi 상태
 * @param linkSpeed 연결 속도 (Mbps)
 * @param linkSpeedRx 수신 속도 (Mbps)
 * @param linkSpeedTx 송신 속도 (Mbps)
 * @param linkSpeedRxMax 수신 최대 속도 (Mbps)
 * @param linkSpeedTxMax 송신 최대 속도 (Mbps)
 * @param manufacturer 제조사 정보
 */
data class WiFiSnapshot(
    val nearbyApsScanAgeMillis: Long,
    val isConnected: Boolean,
    val ssid: String?,
    val bssid: String?,
    val standard: WiFiStandard,
    val signalDbm: Int?,
    val frequency: Int?,
    val channelWidth: Int?,
    val security: String?,
    val nearbyCount: Int?,
    val nearbyAps: List<NearbyAP> = emptyList(),

    val supplicantState: SupplicantState?,
    val linkSpeed: Int?,
    var linkSpeedRx: Int?,
    var linkSpeedTx: Int?,
    var linkSpeedRxMax: Int?,
    var linkSpeedTxMax: Int?,
    var manufacturer: String?
) {
    /**
     * Multi-line log dump; the last line uses append, so unlike NearbyAP no newline follows the
     * closing brace.
     */
    override fun toString(): String {
        return buildString {
            appendLine("WiFiSnapshot {")
            appendLine("  nearbyApsScanAgeMillis: ${nearbyApsScanAgeMillis}")
            appendLine("  status         : ${if (isConnected) "CONNECTED" else "DISCONNECTED"}")
            appendLine("  ssid           : $ssid")
            appendLine("  bssid          : $bssid")
            appendLine("  standard       : $standard")
            appendLine("  signal         : ${signalDbm?.let { "$it dBm" } ?: "Unknown"}")
            appendLine("  channel width  : ${channelWidth?.let { "$it MHz" } ?: "Unknown"}")
            appendLine("  frequency      : ${frequency?.let { "$it MHz" } ?: "Unknown"}")
            appendLine("  security       : ${security ?: "Open/Unknown"}")
            // Nullable speeds are interpolated directly, so a missing value prints as null, e.g.
            // "null Mbps".
            appendLine("  linkSpeed      : Current: $linkSpeed Mbps (Rx: $linkSpeedRx / Tx: $linkSpeedTx)")
            appendLine("  maxSpeed       : Max: (Rx: $linkSpeedRxMax / Tx: $linkSpeedTxMax)")
            appendLine("  discovery      : Nearby Count: $nearbyCount")
            // List.toString wraps the entries in brackets and joins them with ", "; each NearbyAP
            // block already ends with a newline, so every separator starts a new line.
            appendLine("  Nearby APS: \n$nearbyAps")
            append("}")
        }
    }
}
