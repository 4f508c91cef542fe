package sdk.network.data.remote.config

import android.content.Context
import androidx.annotation.Keep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.telephony.TelephonyManager
import sdk.network.IdentityManager
import sdk.network.PermissionCollector
import sdk.network.UsageStatsCollector
import sdk.network.data.remote.model.ConfigurationRequestDto
import sdk.network.data.remote.network.HiveApi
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
    /** The SDK version the samples carry (SampleBase.sdkVersion). */
    private const val SDK_VERSION = 20260401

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
        config = prefs.getRemoteConfig()
    }

    /**
     * Fills in only the dependencies that are still missing, using SdkFactory defaults, so a
     * config check made before init still works. Values already set and a loaded config are kept.
     */
    fun localInit(context: Context) {
        if (!::prefs.isInitialized) prefs = SdkFactory.createPreferences(context)
        if (!::identityManager.isInitialized) identityManager = SdkFactory.createIdentityManager(context)
        if (!::collectionManager.isInitialized) collectionManager = SdkFactory.createCollectionManager(context)
        if (config == null) config = prefs.getRemoteConfig()
    }

    /**
     * Fetches the remote configuration from the server and persists it.
     *
     * @param context The application context.
     * @return `true` if the configuration was fetched and saved successfully, `false` otherwise.
     */
    internal suspend fun fetchAndPersistConfig(context: Context): Boolean =
        withContext(Dispatchers.IO) {
            // The request tells the server who asks: instance, network country, last location,
            // standby bucket and permissions.
            val request = ConfigurationRequestDto(
                instanceId = identityManager.getOrCreateInstanceId(),
                networkOperatorCountry = context.getSystemService(TelephonyManager::class.java)?.networkCountryIso,
                latitude = collectionManager.getLastLocationSnapshot()?.lat,
                longitude = collectionManager.getLastLocationSnapshot()?.lng,
                standbyBucket = UsageStatsCollector.getStandbyBucket(),
                grantedPermissions = PermissionCollector.getGrantedPermissions(),
                sdkVersion = SDK_VERSION
            )
            // Makes up to three attempts while the result is null (a failed request). A null from
            // the retry helper ends as null here.
            val remoteConfig =
                executeWithRetry(
                    times = 3,
                    predicate = { it != null },
                ) {
                    HiveApi.getConfiguration(request).takeIf { it.isSuccess }
                }?.getOrNull()

            if (remoteConfig == null) {
                return@withContext false
            }

            // The in-memory config is replaced only after a successful fetch, and only once the
            // new value has been saved.
            prefs.setRemoteConfigJson(remoteConfig)
            prefs.setRemoteConfigLastFetchTime(currentTimeProvider())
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

/**
 * Runs block up to times times, until predicate accepts its value; returns the last value (null
 * when none was accepted and the last was null). An exception counts as a null value.
 */
internal suspend fun <T> executeWithRetry(times: Int, predicate: (T?) -> Boolean, block: suspend () -> T?): T? {
    var value: T? = null
    repeat(times) {
        value = try { block() } catch (e: Exception) { null }
        if (predicate(value)) return value
    }
    return value
}
