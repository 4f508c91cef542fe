/*
 * Holds the fields of a configuration request, in which operator country and coordinates may be
 * null.
 */
package sdk.network.data.remote.model

import androidx.annotation.Keep
import sdk.data.enums.StandbyBucket

@Keep
data class ConfigurationRequestDto(
    val instanceId: String,
    val networkOperatorCountry: String?,
    val latitude: Double?,
    val longitude: Double?,
    val standbyBucket: StandbyBucket,
    val grantedPermissions: List<String>,
    val sdkVersion: Int
)
