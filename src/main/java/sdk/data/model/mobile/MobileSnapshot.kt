/*
 * Groups the data subscription id, the SIM carrying data and any other SIMs, and renders them as a
 * brace-wrapped, indented multi-line text block.
 */
package sdk.data.model.mobile

import sdk.data.utils.MobileModelFormatter

data class MobileSnapshot(
    val dataSubscriptionId: Int?,
    val dataConnectionSim: SimCard? = null,
    val otherSimCards: List<SimCard> = emptyList()
) {

    override fun toString(): String {
        return buildString {
            appendLine("MobileSnapshot {")

            // 1. System Routing Info
            appendLine("  System Data Sub ID: ${dataSubscriptionId ?: "None"}")

            // 2. The Highlighted SIM
            dataConnectionSim?.let { dataSim ->
                appendLine("  [PRIMARY DATA SIM]")
                // Indent the nested SimCard model
                appendLine(MobileModelFormatter.indent(dataSim.toString()))
            } ?: appendLine("  Primary Data SIM: None detected")

            // 3. Other SIMs
            if (otherSimCards.isNotEmpty()) {
                appendLine("  [SECONDARY SIMS]")
                otherSimCards.forEachIndexed { index, sim ->
                    appendLine("  SIM ${index + 1}:")
                    // Secondary SIMs get an explicit indent of 4 so their bodies sit under the
                    // two-space "SIM n:" labels, numbered from 1.
                    appendLine(MobileModelFormatter.indent(sim.toString(), 4))
                }
            }

            // Plain append leaves no trailing newline after the closing brace.
            append("}")
        }
    }
}
