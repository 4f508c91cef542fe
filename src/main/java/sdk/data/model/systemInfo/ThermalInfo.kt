/*
 * Wraps the device thermal status as one string.
 */
package sdk.data.model.systemInfo

/** Текущий тепловой режим устройства. */
data class ThermalInfo(
    val thermalStatus: String
) {
    /**
     * Quotes the status on its own line.
     */
    override fun toString(): String = "ThermalInfo(\nthermalStatus='$thermalStatus')"
}
