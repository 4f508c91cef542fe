/*
 * Defines the call states and turns an integer code into one, with unmatched codes falling back to
 * a sentinel state.
 */
package sdk.data.model.voice

enum class CallState(value: Int) {
    CALL_STATE_IDLE(0),
    CALL_STATE_RINGING(1),
    CALL_STATE_OFFHOOK(2),
    CALL_STATE_UNKNOWN(-1);

    companion object {
        /**
         * Any value other than 0, 1 or 2, for example 5, yields CALL_STATE_UNKNOWN.
         */
        fun fromInt(value: Int): CallState {
            return when (value) {
                0 -> CallState.CALL_STATE_IDLE
                1 -> CallState.CALL_STATE_RINGING
                2 -> CallState.CALL_STATE_OFFHOOK
                else -> CALL_STATE_UNKNOWN
            }
        }
    }
}
