package com.ixdatra.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async

open class AsyncResultHolder<T> {

    protected open val scope: CoroutineScope by lazy { MainScope() }

    /**
     * Set once under the lock. value stays null until the block finishes.
     */
    private var job: Deferred<T>? = null

    var value: T? = null
        private set

    private suspend fun runSuspend(block: suspend () -> T): T =
        block().also { value = it }

    /**
     * Starts [block] only on the first call; later calls return the same deferred result.
     */
    @Synchronized
    protected fun launchOnce(block: suspend () -> T): Deferred<T> =
        job ?: scope.async { runSuspend(block) }.also { job = it }
}
