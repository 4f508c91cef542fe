package sdk.network.data.remote.model

import androidx.annotation.Keep
import sdk.network.data.remote.speedtest.SpeedTestBackgroundConfig
import sdk.network.data.remote.speedtest.SpeedTestConfig

/**
 * Container for the full SDK configuration fetched remotely.
 *
 * All fields carry defaults so a partially populated or entirely missing
 * response falls back to sensible values.
 */
@Keep
data class RemoteConfigurationDto(
    val speedTestConfig: SpeedTestConfig = SpeedTestConfig("", ""),
    val speedTestBackgroundConfig: SpeedTestBackgroundConfig = SpeedTestBackgroundConfig("", ""),
    val multiLatencyTestConfig: MultiLatencyTestConfig = MultiLatencyTestConfig(),
    val locationConfig: LocationConfig = LocationConfig(),
    val privacyConfig: PrivacyConfig = PrivacyConfig(),
    val wiFiConfig: WiFiConfig = WiFiConfig(),
    val configurationFetchIntervalMinutes: Int = 60,
    val uploadIntervalMinutesWifi: Int = 30,
    val uploadIntervalMinutesMobile: Int = 60,
    val maxDataRetentionPeriodDays: Int? = null
)
