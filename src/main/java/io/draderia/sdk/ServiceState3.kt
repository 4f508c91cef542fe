/*
 * Maps a service state between its Gson name and a fixed integer code.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

enum class ServiceState3(val code: Int) {
    @SerializedName("EMERGENCY_ONLY") EMERGENCY_ONLY(2),
    @SerializedName("IN_SERVICE") IN_SERVICE(0),
    @SerializedName("OUT_OF_SERVICE") OUT_OF_SERVICE(1),
    @SerializedName("POWER_OFF") POWER_OFF(3);

    companion object {
        /**
         * Matches by code, not ordinal: fromCode(2) gives EMERGENCY_ONLY although it is declared
         * first. An unknown code returns null.
         */
        fun fromCode(code: Int): ServiceState3? = entries.firstOrNull { it.code == code }
    }
}
