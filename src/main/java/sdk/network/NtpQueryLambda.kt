package sdk.network

import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope

/**
 * The block ListSyncCoroutine runs on the IO dispatcher: queries the servers in turn and returns
 * the first good SNTP answer, or null when none answers. A server is "host" or "host:port"
 * (port 123 when left out). The setting sdk.network.ntpServer, when set, replaces the list.
 */
class NtpQueryLambda(private val items: List<*>) : suspend (CoroutineScope) -> SNTPResult? {
    override suspend fun invoke(scope: CoroutineScope): SNTPResult? {
        val servers = System.getProperty("sdk.network.ntpServer")?.let { listOf(it) } ?: items
        for (item in servers) {
            val server = item?.toString() ?: continue
            try {
                val host = server.substringBeforeLast(':', server)
                val port = server.substringAfterLast(':', "123").toInt()
                return NtpClient.querySntp(InetAddress.getByName(host), server, port)
            } catch (e: Exception) {
                // next server
            }
        }
        return null
    }
}
