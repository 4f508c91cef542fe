/*
 * Truncates a NetworkInfo's IP address to its leading bits and returns a copy holding the masked
 * address text. The bit counts come from PrivacyConfig, with separate settings for IPv4 and IPv6.
 */
package sdk.network

import java.net.InetAddress
import sdk.data.model.network.NetworkInfo
import sdk.network.data.remote.model.PrivacyConfig

object IpMasker {
  /** Keeps only the configured number of leading address bits and zeroes the rest. */
  fun maskIpAddress(info: NetworkInfo, privacyConfig: PrivacyConfig): NetworkInfo {
    if (info.ipAddress.isBlank()) {
      return info
    }
    try {
      val addr = InetAddress.getByName(info.ipAddress)
      val bytes = addr.address
      // A 4-byte address uses ipv4MaskBits, and a 16-byte IPv6 address uses ipv6MaskBits.
      val bits = if (bytes.size == 4) {
        privacyConfig.ipv4MaskBits
      } else {
        privacyConfig.ipv6MaskBits
      }
      // If bits covers the whole address, for example 32 or more for IPv4, no masking happens.
      if (bits < bytes.size * 8) {
        val masked = ByteArray(bytes.size)
        for (i in bytes.indices) {
          val byteMaskBits = (bits - i * 8).coerceIn(0, 8)
          masked[i] = when {
            byteMaskBits == 8 -> bytes[i]
            byteMaskBits > 0 -> (bytes[i].toInt() and (0xFF shl (8 - byteMaskBits))).toByte()
            else -> 0
          }
        }
        val maskedIp = InetAddress.getByAddress(masked).hostAddress ?: info.ipAddress
        return info.copy(ipAddress = maskedIp)
      }
    } catch (e: Exception) {
      info.ipAddress
      e.message
    }
    // Reached when no masking is needed or the address could not be parsed.
    return info
  }
}
