package io.draderia.sdk

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A flag that goes from unset to set once until it is reset; only the caller that sets it wins.
 */
internal class OneShotFlag {
    private val flag = AtomicBoolean(false)

    /** Sets the flag; true only for the caller that found it unset. */
    fun compareAndSet(): Boolean = flag.compareAndSet(false, true)

    /** Takes the flag as a lock; true when it was free. */
    fun tryAcquire(): Boolean = compareAndSet()

    fun get(): Boolean = flag.get()

    val isSet: Boolean get() = flag.get()

    fun reset() = flag.set(false)

    /** Frees the flag taken by [tryAcquire]. */
    fun release() = reset()
}
