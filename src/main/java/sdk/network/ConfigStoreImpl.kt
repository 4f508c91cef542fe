package sdk.network

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.network.data.remote.config.RemoteConfig

/**
 * Keeps the remote configuration current: refresh fetches it when the stored one is older than
 * its configurationFetchIntervalMinutes; stop marks the stored one as stale, so the next start
 * asks the server again.
 */
class ConfigStoreImpl(private val prefs: SdkPreferences) {

    suspend fun refresh(appContext: Context): Boolean {
        if (RemoteConfig.isConfigValid(appContext)) return true
        return RemoteConfig.fetchAndPersistConfig(appContext)
    }

    suspend fun stop() = withContext(Dispatchers.IO) {
        prefs.setRemoteConfigLastFetchTime(0L)
    }
}
