/*
 * Carries one cell tower's identity and radio measurements as a Gson-mapped value, with each JSON
 * key equal to its property name.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/**
 * Every property except type is nullable and defaults to null, so a caller can set only the fields
 * it has values for; type has no default and must always be passed. All properties are private, so
 * other Kotlin code cannot read them back, but Gson's field reflection and the generated equals,
 * hashCode, toString and copy still use them. mcc and mnc are strings, so a value such as "01"
 * keeps its leading zero.
 */
data class CellTowerInfo(
    @SerializedName("additionalPlmns") private val additionalPlmns: List<String>? = null,
    @SerializedName("areaCode") private val areaCode: Int? = null,
    @SerializedName("arfcn") private val arfcn: Int? = null,
    @SerializedName("bands") private val bands: List<Int>? = null,
    @SerializedName("bandwidth") private val bandwidth: Int? = null,
    @SerializedName("bitErrorRate") private val bitErrorRate: Int? = null,
    @SerializedName("cellId") private val cellId: Long? = null,
    @SerializedName("cqi") private val cqi: Int? = null,
    @SerializedName("csiRsrp") private val csiRsrp: Int? = null,
    @SerializedName("csiRsrq") private val csiRsrq: Int? = null,
    @SerializedName("csiSinr") private val csiSinr: Int? = null,
    @SerializedName("ecno") private val ecno: Int? = null,
    @SerializedName("mcc") private val mcc: String? = null,
    @SerializedName("mnc") private val mnc: String? = null,
    @SerializedName("operatorName") private val operatorName: String? = null,
    @SerializedName("operatorShortName") private val operatorShortName: String? = null,
    @SerializedName("physicalId") private val physicalId: Int? = null,
    @SerializedName("rscp") private val rscp: Int? = null,
    @SerializedName("rsrp") private val rsrp: Int? = null,
    @SerializedName("rsrq") private val rsrq: Int? = null,
    @SerializedName("rssi") private val rssi: Int? = null,
    @SerializedName("rssnr") private val rssnr: Int? = null,
    @SerializedName("signalStrengthDbm") private val signalStrengthDbm: Int? = null,
    @SerializedName("ssRsrp") private val ssRsrp: Int? = null,
    @SerializedName("ssRsrq") private val ssRsrq: Int? = null,
    @SerializedName("ssSinr") private val ssSinr: Int? = null,
    @SerializedName("timingAdvance") private val timingAdvance: Int? = null,
    @SerializedName("type") private val type: RadioTechnology
)
