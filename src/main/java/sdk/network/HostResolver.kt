package sdk.network

import sdk.data.model.network.DnsResult
import sdk.network.data.remote.doh.DnsOverHttpClient
import sdk.network.data.remote.doh.IpVersion

/** One address a host name resolved to. */
data class HostIp(val address: String, val ipAddress: String)

/** The addresses of all hosts, and the DNS-over-HTTPS lookups (A, then AAAA, per host) that found them. */
data class HostResolution(val hostIps: List<HostIp>, val dnsResults: List<DnsResult>)

object HostResolver {
    /** Resolves each host over DNS-over-HTTPS; a literal IP address is taken as it is. */
    internal fun resolveHosts(hosts: List<String>, client: DnsOverHttpClient = DnsOverHttpClient()): HostResolution {
        val hostIps = mutableListOf<HostIp>()
        val dnsResults = mutableListOf<DnsResult>()
        for (host in hosts) {
            if (host.matches(Regex("^[0-9.]+$")) || host.contains(":")) {
                hostIps.add(HostIp(host, host))
                continue
            }
            for (version in listOf(IpVersion.V4, IpVersion.V6)) {
                val result = client.resolve(host, version)
                dnsResults.add(result)
                result.ips.forEach { hostIps.add(HostIp(host, it)) }
            }
        }
        return HostResolution(hostIps, dnsResults)
    }
}
