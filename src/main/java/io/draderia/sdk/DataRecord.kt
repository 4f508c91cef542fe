/*
 * Describes one measurement record for JSON serialization with Gson, where each property is
 * written under the key named in its @SerializedName annotation.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName
import io.draderia.sdk.identifier.IdentifierType
import java.util.Date

/**
 * Only location, timestamp and type can be read from outside; the other properties are private.
 * timestamp defaults to TrueTimeClock.getTrueDate(), which is evaluated each time a record is
 * constructed. platform and sdkVersion default to fixed strings.
 */
data class DataRecord(
    @SerializedName("appId") private val appId: String,
    @SerializedName("battery") private val battery: BatteryInfo? = null,
    @SerializedName("cellular") private val cellular: CellularInfo? = null,
    @SerializedName("client") private val client: ClientInfo,
    @SerializedName("consent") private val consent: ConsentInfo? = null,
    @SerializedName("country") private val country: String? = null,
    @SerializedName("device") private val device: DeviceInfo,
    @SerializedName("installId") private val installId: String,
    @SerializedName("location") val location: DeviceLocation? = null,
    @SerializedName("network") private val network: DeviceNetwork,
    @SerializedName("platform") private val platform: String = "android",
    @SerializedName("sdkVersion") private val sdkVersion: String = "1.1.0",
    @SerializedName("speedtest") private val speedtest: SpeedtestResult? = null,
    @SerializedName("timestamp") val timestamp: Date = TrueTimeClock.getTrueDate(),
    @SerializedName("type") val type: MeasurementType2,
    @SerializedName("uid") private val uid: String? = null,
    @SerializedName("uidType") private val uidType: IdentifierType? = null,
    @SerializedName("wifi") private val wifi: WifiInfo2? = null,
)
