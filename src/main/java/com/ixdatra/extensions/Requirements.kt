package com.ixdatra.extensions

/** Throws IllegalArgumentException for a null or empty string. */
fun String?.requireNotEmpty() {
    require(!isNullOrEmpty()) { "Required value was empty." }
}
