package sdk.network;

import kotlin.jvm.functions.Function1;

import sdk.data.model.network.NetworkInfo;
import sdk.network.data.remote.network.HiveApi;

/**
 * Centralized network info fetching with consistent error handling.
 */
public abstract class NetworkInfoFetcher {
    /**
     * Fetches network info via HiveApi.
     * 
     * @param onError Optional callback for errors
     * @return NetworkInfo if successful, null otherwise
     */

    public static NetworkInfo fetchNetworkInfo(Function1 onError) {
        Object result = HiveApi.INSTANCE.getNetworkInfo_d1pmJ48();
        Object networkInfo = kotlin.n.f(result) ? null : result;

        Throwable error;
        if ((error = kotlin.n.d(result)) != null) {
            // A null onError is allowed; the error message is then not reported anywhere.
            if (onError != null) {

                // Passes only the message string, which may itself be null.
                onError.invoke(error.getMessage());
            }
        }

        return (NetworkInfo) networkInfo;
    }
}
