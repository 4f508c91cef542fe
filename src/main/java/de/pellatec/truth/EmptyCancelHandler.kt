package de.pellatec.truth

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Standard-Callback für [awaitWithTimeoutHandler], der eine Zeitüberschreitung ignoriert.
 */
internal object EmptyCancelHandler : (TimeoutCancellationException) -> Unit {
    /**
     * Deliberately empty, so a timeout just yields null.
     */
    override fun invoke(exception: TimeoutCancellationException) {
    }
}
