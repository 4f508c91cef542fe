package sdk.data.model.mobile

import sdk.data.enums.mobile.DuplexMode
import sdk.data.enums.mobile.NetworkType
import sdk.data.enums.mobile.ServiceStatus
import sdk.data.utils.MobileModelFormatter

/**
 * Represents the complete state of a physical or logical SIM card slot.
 * Integrates Network Identity, Service State, Radio Conditions, and Data Settings.
 *
 * @property slotIndex The physical SIM slot index.
 * @property subscriptionId The unique ID for this subscription.
 * @property carrier The display name of the network operator.
 * @property mcc Mobile Country Code.
 * @property mnc Mobile Network Code.
 * @property eSIM True if this is an embedded SIM.
 * @property isPrimaryData True if this SIM is currently set for mobile data.
 * @property country ISO country code.
 * @property dataRoamingEnabled User preference for data roaming on this SIM.
 * @property networkType   Current technology (LTE, NR, etc).
 * @property registeredCells List of cells this SIM is currently camped on or using.
 * @property serviceState  Registration status (Home, Roaming, Emergency, etc).
 * @property roaming True if in a roaming state.
 * @property duplexMode FDD or TDD for LTE/NR.
 * @property dataState Global connectivity state (Connected, Suspended, etc).
 * @property isMobileDataOn Boolean? indicating global mobile data toggle.
 * @property bandwidths Reported bandwidths for this SIM.
 * @property simState Current state of the SIM.
 */
public data class SimCard(
    // Identity
    val slotIndex: Int,
    val subscriptionId: Int,
    val carrier: String?,
    val mcc: String?,
    val mnc: String?,
    val eSIM: Boolean?,
    val isPrimaryData: Boolean,
    val country: String,
    val dataRoamingEnabled: Boolean?,

    // Radio
    val networkType: NetworkType = NetworkType.UNKNOWN,
    val registeredCells: List<CellInformation> = emptyList(),
    val serviceState: ServiceStatus = ServiceStatus.UNKNOWN,
    // Explicit Roaming State
    val roaming: Boolean = false,
    val duplexMode: DuplexMode = DuplexMode.UNKNOWN,

    // Connectivity
    val dataState: MobileDataState?,
    val isMobileDataOn: Boolean?,
    val bandwidths: List<Int>? = emptyList(),
    val simState: SimState? = SimState.UNKNOWN,

) {
    override fun toString(): String {
        return buildString {
            appendLine("SimCard {")

            // Identity
            appendLine(
                "  Identity: Slot=$slotIndex, SubID=$subscriptionId, Carrier='$carrier' ($country)"
            )
            // A null eSIM prints "Unknown", but a null carrier, mcc or mnc is printed as the text
            // "null" by the string template.
            appendLine("  PLMN: MCC=$mcc, MNC=$mnc, eSIM=${eSIM ?: "Unknown"}")

            // Status
            val service = "Service: ${serviceState.label}"
            // Uses the explicit roaming flag rather than serviceState, so "ROAMING" can appear
            // next to any service label.
            val roam = if (roaming) "ROAMING" else "Home"
            val primary = "Data: ${if(isPrimaryData) "PRIMARY" else "Standby"}"
            // Null is kept apart from false: null prints "Unknown", false prints "Disabled".
            val roamCfg = "Roaming-Cfg: ${dataRoamingEnabled?.let { if (it) "Enabled" else "Disabled" } ?: "Unknown"}"

            appendLine("  State: ${MobileModelFormatter.joinCompact(service, roam, primary, roamCfg)}")

            // Radio
            appendLine("  Radio: Type=${networkType.label}, Duplex=${duplexMode.label}")

            // Cells
            if (registeredCells.isNotEmpty()) {
                // The header carries the count, so a reader can check it against the cell lines
                // that follow.
                appendLine("  Registered Cells (${registeredCells.size}):")
                registeredCells.forEach { cell ->
                    appendLine(MobileModelFormatter.indent(cell.toString()))
                }
            } else {
                // An empty list gets a single "None" line instead of a header with a zero count.
                appendLine("  Registered Cells: None")
            }
            // No trailing newline after the closing brace, so a caller can append a separator
            // directly.
            append("}")
        }
    }
}
