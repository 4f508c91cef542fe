/*
 * mapTry variants for collections, sequences and flows apply a block to each element and drop
 * elements whose block throws or returns null.
 */
package com.ixdatra.extensions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

fun <T, R> Collection<T>.mapTry(block: (t: T) -> R): List<R> {
    return mapNotNull { kotlin.runCatching { block(it) }.getOrNull() }
}

/**
 * Lazy: the block runs only when the sequence is iterated.
 */
fun <T, R> Sequence<T>.mapTry(block: (t: T) -> R): Sequence<R> {
    return mapNotNull { kotlin.runCatching { block(it) }.getOrNull() }
}

fun <T, R: Any> Flow<T>.mapTry(block: suspend (t: T) -> R): Flow<R> {
    return mapNotNull { kotlin.runCatching { block(it) }.getOrNull() }
}
