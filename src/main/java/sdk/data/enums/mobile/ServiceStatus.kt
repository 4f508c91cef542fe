/*
 * Maps integer service state codes 0 to 3 to labeled statuses whose toString gives the label; null
 * and any other value give UNKNOWN.
 */
package sdk.data.enums.mobile

enum class ServiceStatus(val label: String) {
    IN_SERVICE("In Service"),
    OUT_OF_SERVICE("Out of Service"),
    EMERGENCY_ONLY("Emergency Only"),
    POWER_OFF("Power Off"),
    UNKNOWN("Unknown");

    override fun toString(): String = label

    companion object {
        fun fromInt(value: Int?): ServiceStatus = when (value) {
            0 -> IN_SERVICE
            1 -> OUT_OF_SERVICE
            2 -> EMERGENCY_ONLY
            3 -> POWER_OFF
            else -> UNKNOWN
        }
    }
}
