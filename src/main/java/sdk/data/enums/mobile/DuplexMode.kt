/*
 * Maps an integer duplex code to FDD or TDD; null and any other value give UNKNOWN.
 */
package sdk.data.enums.mobile

enum class DuplexMode(val label: String) {
    UNKNOWN("Unknown"),
    FDD("FDD"),
    TDD("TDD");

    override fun toString(): String = label

    companion object {
        fun fromInt(value: Int?): DuplexMode = when (value) {
            1 -> FDD
            2 -> TDD
            else -> UNKNOWN
        }
    }
}
