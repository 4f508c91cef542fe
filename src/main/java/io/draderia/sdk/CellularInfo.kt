package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** The cellular state read by CellularInfoFactory: serving cells, network, data and SIMs. */
data class CellularInfo(
    @SerializedName("allCellInfo") val allCellInfo: List<CellTowerInfo>?,
    @SerializedName("currentCellularBandDuplexMode") val currentCellularBandDuplexMode: DuplexMode?,
    @SerializedName("currentCellularBandwidths") val currentCellularBandwidths: List<Int>?,
    @SerializedName("currentCellularConnectionState") val currentCellularConnectionState: ConnectionState?,
    @SerializedName("currentCellularIsDataRoaming") val currentCellularIsDataRoaming: Boolean?,
    @SerializedName("currentCellularServiceState") val currentCellularServiceState: ServiceState3?,
    @SerializedName("currentMobileNetworkMcc") val currentMobileNetworkMcc: String?,
    @SerializedName("currentMobileNetworkMnc") val currentMobileNetworkMnc: String?,
    @SerializedName("currentNetworkCountryIso") val currentNetworkCountryIso: String?,
    @SerializedName("currentSimCountryIso") val currentSimCountryIso: String?,
    @SerializedName("currentSimMcc") val currentSimMcc: String?,
    @SerializedName("currentSimMnc") val currentSimMnc: String?,
    @SerializedName("currentSimOperator") val currentSimOperator: String?,
    @SerializedName("isDataEnabled") val isDataEnabled: Boolean?,
    @SerializedName("isNetworkOperatorInRoaming") val isNetworkOperatorInRoaming: Boolean?,
    @SerializedName("networkGeneration") val networkGeneration: NetworkType2?,
    @SerializedName("networkOperator") val networkOperator: String?,
    @SerializedName("simInfo") val simInfo: List<SimInfo>?,
)
