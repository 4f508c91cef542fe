/*
 * Connection states with integer codes, serialized by Gson under their names. fromCode scans
 * entries for a matching code and returns null for any other value, such as 4.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

enum class ConnectionState(val code: Int) {
    @SerializedName("CONNECTED")
    CONNECTED(2),

    @SerializedName("CONNECTING")
    CONNECTING(1),

    @SerializedName("DISCONNECTED")
    DISCONNECTED(0),

    @SerializedName("SUSPENDED")
    SUSPENDED(3);

    companion object {
        fun fromCode(code: Int): ConnectionState? = entries.find { it.code == code }
    }
}
