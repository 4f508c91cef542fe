/*
 * Produces random version 4 UUID strings from the standard library generator.
 */
package com.ixdatra.utils

import java.util.UUID

internal object UuidGenerator {

    private val zeroUuidPattern = "^[0]+$".toRegex()

    /**
     * @return a UUIDv4
     */
    fun generateUuid(): String {
        return UUID.randomUUID().toString()
    }
}
