package sdk.network

import sdk.data.model.network.NetworkInfo
import sdk.network.data.remote.network.HiveApi

/**
 * Centralized network info fetching with consistent error handling.
 */
object NetworkInfoFetcher {
    /**
     * Fetches network info via HiveApi.
     *
     * @param onError Optional callback for errors
     * @return NetworkInfo if successful, null otherwise
     */
    fun fetchNetworkInfo(onError: ((String?) -> Unit)?): NetworkInfo? {
        val result = HiveApi.getNetworkInfo()
        // A null onError is allowed; the error message is then not reported anywhere. Only the
        // message string, which may itself be null, is passed.
        result.exceptionOrNull()?.let { onError?.invoke(it.message) }
        return result.getOrNull()
    }
}
