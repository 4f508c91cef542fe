package io.draderia.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout

internal object CoroutineHelpers {
    /**
     * Runs the blocking [block] on [dispatcher]; past [timeoutMillis] it is interrupted and a
     * TimeoutCancellationException is thrown.
     */
    suspend fun <T> runWithTimeout(
        timeoutMillis: Long,
        dispatcher: CoroutineDispatcher,
        block: () -> T,
    ): T = withTimeout(timeoutMillis) { runInterruptible(dispatcher, block) }
}

/**
 * Runs [fn] for every item at the same time on the IO dispatcher and returns once all have
 * finished, one Deferred per item in order. A failure in one fails the whole call.
 */
internal suspend fun <T, R> launchEach(items: List<T>, fn: (T) -> R): List<Deferred<R>> =
    coroutineScope { items.map { item -> async(Dispatchers.IO) { fn(item) } } }
