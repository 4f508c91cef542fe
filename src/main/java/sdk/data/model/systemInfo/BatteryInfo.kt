package sdk.data.model.systemInfo

/**
 * Every field is nullable, so one snapshot can hold any subset of readings. The generated equals
 * and hashCode still compare all sixteen fields.
 */
data class BatteryInfo(
    val percent: Int?,              // Battery level as a percentage of its total capacity
    val level: Int?,                // Current battery level in raw units
    val scale: Int?,                // Maximum battery level in raw units
    val isCharging: Boolean?,       // Whether the battery is currently charging
    val chargeStatus: Int?,         // Battery charging status (e.g., charging, full, unknown)
    val plugType: Int?,             // How the battery is being charged (e.g., AC, USB, wireless)
    val health: Int?,               // Current health of the battery
    val temperatureC: Float?,       // Battery temperature in Celsius
    val voltageMv: Int?,            // Current battery voltage in millivolts
    val technology: String?,        // Type of battery technology (e.g., Li-ion, NiMH)
    val present: Boolean?,          // Whether a battery is physically present in the device
    val isPowerSaveMode: Boolean?,  // Whether the device is in power save mode
    val chargeCounterUah: Int?,     // Charge in microampere-hours (µAh)
    val currentNowUa: Int?,         // Current in microamperes (µA)
    val currentAvgUa: Int?,         // Average current in microamperes (µA)
    val energyNwh: Long?           // Energy in nanowatt-hours (nWh)
) {
    /**
     * Replaces the generated single-line form with one field per line. A null field prints as the
     * text "null".
     */
    override fun toString(): String {
        return "BatteryInfo(\n" +
                "percent=$percent\n" +
                "level=$level\n" +
                "scale=$scale\n" +
                "isCharging=$isCharging\n" +
                "chargeStatus=$chargeStatus\n" +
                "plugType=$plugType\n" +
                "health=$health\n" +
                "temperatureC=$temperatureC\n" +
                "voltageMv=$voltageMv\n" +
                "technology=$technology\n" +
                "present=$present\n" +
                "isPowerSaveMode=$isPowerSaveMode\n" +
                "chargeCounterUah=$chargeCounterUah\n" +
                "currentNowUa=$currentNowUa\n" +
                "currentAvgUa=$currentAvgUa\n" +
                "energyNwh=$energyNwh)"
    }
}
