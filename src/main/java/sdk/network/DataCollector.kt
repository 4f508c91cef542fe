/*
 * Base class for collectors: subclasses supply collect and onStop; reset runs onStop and then
 * collect, and stop runs onStop on the collector's own scope.
 */
package sdk.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

abstract class DataCollector {
    internal var reason = CollectionState.STOPPED

    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    abstract suspend fun collect(): CollectionState
    abstract suspend fun onStop()

    internal open suspend fun reset() {
        onStop()
        collect()
    }

    internal fun stop() {
        scope.launch {
            try {
                onStop()
            } finally {
                scope.cancel()
            }
        }
    }
}
