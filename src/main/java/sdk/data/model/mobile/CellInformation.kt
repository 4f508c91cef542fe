/*
 * Holds one cell's network identifiers, signal metrics and optional tower coordinates, with only
 * the radio type required. toString renders the cell as an indented multi-line block. Each
 * optional section appears only when at least one of its fields is set. The type string chooses
 * which technology-specific detail section is added.
 */
package sdk.data.model.mobile

/**
 * Every field except type defaults to null, which means the value was not reported. toString
 * matches type case-sensitively against "LTE", "NR", "WCDMA", "TD-SCDMA", "GSM" and "CDMA". Any
 * other value still prints the common sections but gets no detail section.
 */
data class CellInformation(
    val type: String,

    // ==============================================================================
    // 运营商与网络标识字段
    // ==============================================================================
    val mcc: String? = null,
    val mnc: String? = null,
    val alphal: String? = null,
    val alphas: String? = null,
    val additionalPlmns: List<String>? = null,
    val areaCode: Int? = null,

    // ==============================================================================
    // 基础识别标识
    // ==============================================================================
    val cellId: Long? = null,
    val physicalId: Int? = null,
    val arfcn: Int? = null,
    val bands: List<Int>? = null,

    // ==============================================================================
    // 基础信号质量
    // ==============================================================================
    val signalStrengthDbm: Int? = null,
    val rsrp: Int? = null,
    val rsrq: Int? = null,
    val rssi: Int? = null,
    val rssnr: Int? = null,
    val cqi: Int? = null,
    val timingAdvance: Int? = null,
    val bandwidth: Int? = null,

    // ==============================================================================
    // 5G 专属深度信号
    // ==============================================================================
    val ssRsrp: Int? = null,
    val ssRsrq: Int? = null,
    val ssSinr: Int? = null,
    val csiRsrp: Int? = null,
    val csiRsrq: Int? = null,
    val csiSinr: Int? = null,

    // ==============================================================================
    // 2G/3G 旧制式专属信号
    // ==============================================================================
    val rscp: Int? = null,
    val ecno: Int? = null,
    val bitErrorRate: Int? = null,

    // ==============================================================================
    // 3GPP2 (CDMA / 电信天翼) 专属字段
    // ==============================================================================
    val sid: Int? = null,
    val nid: Int? = null,
    val bid: Int? = null,

    // ==============================================================================
    // 小区空间位置
    // ==============================================================================
    val lat: Double? = null,
    val lon: Double? = null

) {
    /**
     * Sections are written in a fixed order: header, operator, identity, radio, signal strength,
     * per-type detail, shared PLMNs, then the closing brace. Each optional section turns its set
     * fields into labels, drops nulls with listOfNotNull, joins the rest with ", ", and is
     * appended only if the result is non-empty. The signal strength line is always printed and
     * shows "N/A" when signalStrengthDbm is null.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("CellInformation {\n")

        // Base Info
        sb.append("  RAT Type: $type\n")

        // Operator
        val opName = alphal?.let { "Name: $it" }
        val opShort = alphas?.let { "Short: $it" }
        val opMcc = mcc?.let { "MCC: $it" }
        val opMnc = mnc?.let { "MNC: $it" }
        // For example, alphal "X" and mcc "460" with the other two null gives "Name: X, MCC: 460".
        val opStr = listOfNotNull(opName, opShort, opMcc, opMnc).joinToString(", ")
        // When all four operator fields are null, the joined string is empty and the Operator line
        // is skipped entirely.
        if (opStr.isNotEmpty()) {
            sb.append("  Operator: $opStr\n")
        }

        // Identity
        val idStr = listOfNotNull(
            cellId?.let { "CellID: $it" },
            areaCode?.let { "AreaCode: $it" },
            physicalId?.let { "PhysID: $it" },
            arfcn?.let { "ARFCN: $it" }
        ).joinToString(", ")
        if (idStr.isNotEmpty()) {
            sb.append("  Identity: $idStr\n")
        }

        // Basic Radio Info
        val radioStr = listOfNotNull(
            bands?.takeIf { it.isNotEmpty() }?.let { "Bands: $it" },
            bandwidth?.let { "BW: ${it / 1000}MHz" }
        ).joinToString(", ")
        // An empty bands list counts as absent because of takeIf. Bandwidth uses integer division
        // by 1000, so 20000 prints "20MHz" and 1400 prints "1MHz".
        if (radioStr.isNotEmpty()) {
            sb.append("  Radio: $radioStr\n")
        }

        // Signal Strength
        sb.append("  Signal Strength: ${signalStrengthDbm ?: "N/A"} dBm\n")

        // Detailed Metrics
        when (type) {
            "LTE" -> {
                // LTE reads rsrp, rsrq, rssi, rssnr, cqi and timingAdvance. The 5G fields are
                // ignored here even if they are set.
                val lteStr = listOfNotNull(
                    rsrp?.let { "RSRP: $it dBm" },
                    rsrq?.let { "RSRQ: $it dB" },
                    rssi?.let { "RSSI: $it dBm" },
                    rssnr?.let { "SNR: $it dB" },
                    cqi?.let { "CQI: $it" },
                    timingAdvance?.let { "TA: $it" }
                ).joinToString(", ")
                if (lteStr.isNotEmpty()) sb.append("  LTE Detail: $lteStr\n")
            }
            "NR" -> {
                // For NR, the SS and CSI measurements form two independent lines. Either one can
                // appear without the other.
                val ssStr = listOfNotNull(
                    ssRsrp?.let { "RSRP: $it dBm" },
                    ssRsrq?.let { "RSRQ: $it dB" },
                    ssSinr?.let { "SINR: $it dB" }
                ).joinToString(", ")
                if (ssStr.isNotEmpty()) sb.append("  5G SS (Coverage): $ssStr\n")

                val csiStr = listOfNotNull(
                    csiRsrp?.let { "RSRP: $it dBm" },
                    csiRsrq?.let { "RSRQ: $it dB" },
                    csiSinr?.let { "SINR: $it dB" }
                ).joinToString(", ")
                if (csiStr.isNotEmpty()) sb.append("  5G CSI (Data): $csiStr\n")
            }
            "WCDMA", "TD-SCDMA" -> {
                // physicalId gets a label that depends on the type: "PSC" for WCDMA and "CPID" for
                // TD-SCDMA. The same value already appears as PhysID in the Identity line, so it
                // is printed twice.
                val psPrefix = if (type == "WCDMA") "PSC" else "CPID"
                val threeGStr = listOfNotNull(
                    rscp?.let { "RSCP: $it dBm" },
                    ecno?.let { "Ec/No: $it dB" },
                    physicalId?.let { "$psPrefix: $it" }
                ).joinToString(", ")
                if (threeGStr.isNotEmpty()) sb.append("  3G Detail: $threeGStr\n")
            }
            "GSM" -> {
                // For GSM, physicalId is labelled "BSIC", alongside the bit error rate.
                val gsmStr = listOfNotNull(
                    bitErrorRate?.let { "BER (RxQual): $it" },
                    physicalId?.let { "BSIC: $it" }
                ).joinToString(", ")
                if (gsmStr.isNotEmpty()) sb.append("  2G Detail: $gsmStr\n")
            }
            "CDMA" -> {
                val cdmaStr = listOfNotNull(
                    sid?.let { "SID: $it" },
                    nid?.let { "NID: $it" },
                    bid?.let { "BID: $it" },
                    rssi?.let { "RSSI: $it dBm" }
                ).joinToString(", ")
                if (cdmaStr.isNotEmpty()) sb.append("  CDMA Detail: $cdmaStr\n")

                // Coordinates are printed only in the CDMA branch, and only when both lat and lon
                // are non-null. Other types never show a location even if coordinates are set.
                if (lat != null && lon != null) {
                    sb.append("  Tower Loc: Lat=$lat, Lon=$lon\n")
                }
            }
        }

        // Additional PLMNs
        if (!additionalPlmns.isNullOrEmpty()) {
            // joinToString with no arguments uses ", " as the separator. An empty list is skipped
            // just like a null one.
            sb.append("  Shared PLMNs: ${additionalPlmns.joinToString()}\n")
        }

        // The closing brace has no trailing newline, so the output ends on "}".
        sb.append("}")
        return sb.toString()
    }
}
