/*
 * Duplex modes with integer codes FDD 1 and TDD 2. fromCode returns null for any other code,
 * including 0.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

enum class DuplexMode(val code: Int) {
    @SerializedName("FDD")
    FDD(1),

    @SerializedName("TDD")
    TDD(2);

    companion object {
        fun fromCode(code: Int): DuplexMode? = entries.find { it.code == code }
    }
}
