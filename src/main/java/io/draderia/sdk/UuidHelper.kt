package io.draderia.sdk

import java.util.UUID

internal object UuidHelper {
    private const val ZERO_UUID = "00000000-0000-0000-0000-000000000000"

    /** A new random UUID string. */
    fun generateUuid(): String = UUID.randomUUID().toString()

    /** True for the all-zero UUID, which the advertising id reads as when tracking is limited. */
    fun isZeroUuid(value: String): Boolean = value == ZERO_UUID
}
