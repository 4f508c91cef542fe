package sdk.network

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class NtpSyncCoroutine {
    suspend fun sync(): SNTPResult? = coroutineScope {
        try {
            val servers = listOf(
                "time.google.com",
                "pool.ntp.org",
            )
            // All servers share one 5 s budget. On timeout the result is null.
            val result = withTimeoutOrNull(5000L){
                ListSyncCoroutine(servers).invokeSuspend() as SNTPResult?
            }

            // coroutineScope waits for this child, so sync returns only after caching, a null result
            // is not cached.
            launch {
                result?.let { TrueTimeSource.cacheSyncResult(it) }
            }
            result

        } catch (ex: Exception) {
            null
        }
    }
}
