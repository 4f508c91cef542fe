/*
 * Holds an IP address, ASN, AS name and country code; each defaults to empty or 0.
 */
package sdk.data.model.network

data class NetworkInfo(
    val ipAddress: String = "",
    val asn: Long = 0,
    val asName: String = "",
    val countryCode: String = ""
)
