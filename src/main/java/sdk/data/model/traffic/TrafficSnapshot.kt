/*
 * Holds received and sent byte counters in total, over mobile and over Wi-Fi.
 */
package sdk.data.model.traffic

data class TrafficSnapshot(
    val totalRxBytes: Long,
    val totalTxBytes: Long,
    val mobileRxBytes: Long,
    val mobileTxBytes: Long,
    val wifiRxBytes: Long,
    val wifiTxBytes: Long
)
