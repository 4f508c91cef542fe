package sdk.network.data.remote.config

import android.content.Context
import androidx.annotation.Keep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sdk.network.IdentityManager
import sdk.network.SdkFactory
import sdk.network.SdkPreferences
import sdk.network.data.manager.CollectionManager
import sdk.network.data.remote.model.RemoteConfigurationDto
import sdk.network.getLong

/**
 * Holds remote configuration for the SDK.
 *
 * This object manages fetching, validating, and caching the SDK's remote configuration.
 */
@Keep
internal object RemoteConfig {
    private const val TAG = "RemoteConfig"

    /** Lazily initialized shared preferences for storing configuration. */
    lateinit var prefs: SdkPreferences
    /** Manager for device identity information. */
    lateinit var identityManager: IdentityManager
    /** Manager for data collection. */
    lateinit var collectionManager: CollectionManager

    /** The currently loaded remote configuration. */
    internal var config: RemoteConfigurationDto? = null

    /** Provider for the current time in milliseconds. */
    internal var currentTimeProvider: () -> Long = { System.currentTimeMillis() }

    /**
     * Initializes the configuration holder with its dependencies and loads the saved configuration.
     * Does nothing if it has already been initialized.
     */
    internal fun init(
        appContext: Context,
        identityManager: IdentityManager,
        collectionManager: CollectionManager,
    ) {
        // Initialization is keyed on prefs alone. Once prefs is set, including by localInit, later
        // calls return early and keep the existing identityManager and collectionManager.
        if (::prefs.isInitialized) return

        prefs = SdkFactory.createPreferences(appContext)

        this.identityManager = identityManager
        this.collectionManager = collectionManager

        // Try to load saved config immediately
        config = prefs.remoteConfig
    }

    /**
     * Fills in only the dependencies that are still missing, using SdkFactory defaults, so a
     * config check made before init still works. Values already set and a loaded config are kept.
     */
    fun localInit(context: Context) {
        if (!::prefs.isInitialized) prefs = SdkFactory.createPreferences(context)
        if (!::identityManager.isInitialized) identityManager = SdkFactory.createIdentityManager(context)
        if (!::collectionManager.isInitialized) collectionManager = SdkFactory.createCollectionManager(context)
        if (config == null) config = prefs.remoteConfig
    }

    /**
     * Fetches the remote configuration from the server and persists it.
     *
     * @param context The application context.
     * @return `true` if the configuration was fetched and saved successfully, `false` otherwise.
     */
    internal suspend fun fetchAndPersistConfig(context: Context): Boolean =
        withContext(Dispatchers.IO) {
            // Without an API key or endpoint nothing is fetched, and the cached config stays as it
            // was.
            val apiKey = identityManager.apiKey ?: return@withContext false
            val baseUrl = identityManager.sdkEndpoint ?: return@withContext false

            val repository = RemoteConfigRepository(baseUrl)
            // Makes up to three attempts while the result is null. A null from the retry helper
            // and a failed Result both end as null here.
            val remoteConfig =
                executeWithRetry(
                    times = 3,
                    predicate = { it != null },
                ) {
                    repository.fetchRemoteConfiguration(
                        apiKey = apiKey,
                    )
                }?.getOrNull()

            if (remoteConfig == null) {
                return@withContext false
            }

            // The in-memory config is replaced only after a successful fetch, and only once the
            // new value has been saved.
            prefs.saveRemoteConfig(remoteConfig)
            config = remoteConfig

            return@withContext true
        }

    /** The SDK is always enabled. */
    internal fun isSdkEnabled(): Boolean = true

    /** Checks if a valid remote configuration exists. */
    internal fun hasConfig(appContext: Context): Boolean = isConfigValid(appContext)

    fun isConfigValid(context: Context): Boolean {
        // Ensure dependencies are initialized
        localInit(context)

        val conf = config ?: return false
        val lastFetchTime = prefs.dbHelper.getLong("remote_config_last_fetch_time", 0L)
        val fetchIntervalMinutes = conf.configurationFetchIntervalMinutes
        // Example: an interval of 15 minutes gives 15 * 60 * 1000 = 900,000 ms. The config stays
        // valid while now < lastFetchTime + 900,000.
        val thresholdMillis = fetchIntervalMinutes * 60 * 1000L

        // The bound is exclusive, so at exactly lastFetchTime + threshold the config is already
        // invalid.
        return currentTimeProvider() < (lastFetchTime + thresholdMillis)
    }
}
