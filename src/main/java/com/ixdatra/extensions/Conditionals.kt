/*
 * Guards that run a block only when a condition holds, and reject only an explicit false while
 * letting null pass.
 */
package com.ixdatra.extensions

inline fun <T : Any> onlyIf(condition: Boolean, block: () -> T) = if (condition) block() else null

fun Boolean?.requireNotFalse(lazyMessage: () -> Any = { "Failed requirement." }) {
    require(this != false, lazyMessage)
}
