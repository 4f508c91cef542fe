package sdk.network.data.remote.model

import androidx.annotation.Keep

/**
 * Represents privacy-related configuration settings.
 *
 * @property ipv4MaskBits The number of mask bits for IPv4 addresses. Default is 32.
 * @property ipv6MaskBits The number of mask bits for IPv6 addresses. Default is 128.
 */
@Keep
data class PrivacyConfig(
    val ipv4MaskBits: Int = 32,
    val ipv6MaskBits: Int = 128
)
