/*
 * Maps integer mobile data connection codes to named states, keeping each code on its entry.
 */
package sdk.data.model.mobile

enum class MobileDataState(val code: Int) {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    SUSPENDED(3),
    DISCONNECTING(4),
    DATA_HANDOVER_IN_PROGRESS(5),
    /**
     * fromInt(-1) matches this entry directly, e.g. fromInt(2) gives CONNECTED.
     */
    UNKNOWN(-1);

    companion object {
        // Unmatched codes map to UNKNOWN
        fun fromInt(value: Int): MobileDataState = entries.find { it.code == value } ?: UNKNOWN
    }
}
