/*
 * Wraps an IPv4 lookup of one hostname as a suspend callable.
 */
package sdk.network

import sdk.network.data.remote.doh.DnsOverHttpClient
import sdk.network.data.remote.doh.IpVersion

internal class DnsLookupLambda(private val client: DnsOverHttpClient, private val hostname: String?) {
    /**
     * Null hostname throws NullPointerException.
     */
    suspend operator fun invoke() = client.resolve(hostname!!, IpVersion.V4)
}
