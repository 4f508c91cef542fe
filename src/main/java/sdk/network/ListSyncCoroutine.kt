/*
 * Runs NtpQueryLambda, built from items, on the IO dispatcher and returns that block's result.
 */
package sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public class ListSyncCoroutine(public val items: List<*>) {
    public suspend fun invokeSuspend(): Any? =
        withContext(Dispatchers.IO, NtpQueryLambda(items))
}
