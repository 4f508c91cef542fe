package sdk.network.data.remote.doh

import android.os.SystemClock
import sdk.data.model.network.DnsResult
import sdk.network.TimedSslSocketFactory
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

/**
 * Resolves names by POSTing DNS wire-format queries over HTTPS and times each phase: TCP connect,
 * TLS handshake, request/response and parsing.
 */
internal class DnsOverHttpClient {

    private fun constructDnsQuery(
        domain: String,
        type: Int,
    ): ByteArray {
        val bos = ByteArrayOutputStream()
        val dos = DataOutputStream(bos)

        dos.writeShort(random.nextInt(65535)) // Transaction ID
        dos.writeShort(0x0100) // Flags: standard query, recursion desired
        dos.writeShort(1) // Questions: 1
        dos.writeShort(0) // Answer RRs: 0
        dos.writeShort(0) // Authority RRs: 0
        dos.writeShort(0) // Additional RRs: 0

        domain.split(".").forEach { label ->
            if (label.isEmpty()) return@forEach
            val labelBytes = label.toByteArray(Charsets.UTF_8)
            dos.writeByte(labelBytes.size)
            dos.write(labelBytes)
        }
        dos.writeByte(0) // Null terminator

        dos.writeShort(type) // Question Type: A (IPv4) or AAAA (IPv6)
        dos.writeShort(1) // Question Class: IN

        return bos.toByteArray()
    }

    private val random = Random()


    private fun parseDnsResponse(payload: ByteArray): List<String> {
        // A DNS header is 12 bytes; anything shorter yields no addresses.
        if (payload.size < 12) return emptyList()
        val inputStream = DataInputStream(payload.inputStream())

        inputStream.readShort() // Transaction ID
        inputStream.readShort() // Flags
        // The counts are masked to 16 unsigned bits so that values above 32767 don't turn
        // negative.
        val questions = inputStream.readShort().toInt() and 0xFFFF
        val answers = inputStream.readShort().toInt() and 0xFFFF
        inputStream.readShort() // Authority RRs
        inputStream.readShort() // Additional RRs

        var offset = 12
        for (i in 0 until questions) {
            offset = skipName(payload, offset)
            offset += 4 // Type and Class
        }

        val addresses = mutableListOf<String>()
        for (i in 0 until answers) {
            offset = skipName(payload, offset)
            // The fixed part after the name is type(2), class(2), TTL(4) and data length(2), so
            // type is at offset and length at offset + 8.
            if (offset + 10 > payload.size) continue

            val type = ((payload[offset].toInt() and 0xFF) shl 8) or (payload[offset + 1].toInt() and 0xFF)
            val dataLength =
                ((payload[offset + 8].toInt() and 0xFF) shl 8) or (payload[offset + 9].toInt() and 0xFF)
            offset += 10
            if (offset + dataLength > payload.size) continue

            // Only A records with 4 data bytes and AAAA records with 16 data bytes are kept. Other
            // records, such as CNAME, are passed over by their data length.
            when {
                type == 1 && dataLength == 4 -> { // A (IPv4)
                    addresses.add(
                        "${payload[offset].toInt() and 0xFF}." +
                            "${payload[offset + 1].toInt() and 0xFF}." +
                            "${payload[offset + 2].toInt() and 0xFF}." +
                            "${payload[offset + 3].toInt() and 0xFF}",
                    )
                }

                type == 28 && dataLength == 16 -> { // AAAA (IPv6)
                    val ipv6 =
                        (0 until 16 step 2).joinToString(":") {
                            // Groups are printed in hex without leading zeros or "::" shortening,
                            // for example "2001:db8:0:0:0:0:0:1".
                            val segment = ((payload[offset + it].toInt() and 0xFF) shl 8) or (payload[offset + it + 1].toInt() and 0xFF)
                            Integer.toHexString(segment)
                        }
                    addresses.add(ipv6)
                }
            }
            offset += dataLength
        }
        return addresses
    }

    /**
     * Returns the offset just past a name. A zero byte ends the labels, and a byte with its top
     * two bits set starts a 2-byte compression pointer, which ends the name without being
     * followed.
     */
    private fun skipName(
        payload: ByteArray,
        startOffset: Int,
    ): Int {
        var offset = startOffset
        while (offset < payload.size) {
            val length = payload[offset].toInt() and 0xFF
            when {
                length == 0 -> return offset + 1
                (length and 0xC0) == 0xC0 -> return offset + 2
                else -> offset += length + 1
            }
        }
        return offset
    }

    private fun performQuery(domain: String, type: Int): DnsResult {
        val startOfTotal = SystemClock.elapsedRealtimeNanos()
        var connection: HttpURLConnection? = null
        // Connecting to an IP means the request itself needs no DNS lookup; the Host header
        // carries the real name.
        // The setting sdk.network.dohServer (host[:port]) replaces the server address.
        val dnsServerIp = System.getProperty("sdk.network.dohServer") ?: "8.8.8.8"
        val realHostname = "dns.google"
        val url = URL("https://$dnsServerIp/dns-query")

        try {
            connection = url.openConnection() as HttpURLConnection
            val sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
            val timedSslSocketFactory = TimedSslSocketFactory(sslSocketFactory)
            (connection as? HttpsURLConnection)?.apply {
                this.sslSocketFactory = timedSslSocketFactory
                // The connection goes to an IP, so the certificate is checked against the real host name
                this.hostnameVerifier = HostnameVerifier { _, session ->
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(realHostname, session)
                }
            }

            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.doInput = true
            connection.useCaches = false
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.setRequestProperty("Host", realHostname)
            connection.setRequestProperty("Content-Type", "application/dns-message")
            connection.setRequestProperty("Accept", "application/dns-message")
            connection.setRequestProperty("Cache-Control", "no-cache, no-store")

            val startOfTcpAndSsl = SystemClock.elapsedRealtimeNanos()
            connection.connect() // This triggers TCP/SSL
            val tcpAndSsl = ((SystemClock.elapsedRealtimeNanos() - startOfTcpAndSsl) / 1_000_000)
            val sslHandshake = timedSslSocketFactory.handshakeMillis
            // Example: a 120 ms connect with an 80 ms handshake gives 40 ms TCP. A handshake time
            // of -1 means the split is unknown, and TCP is then also reported as -1.
            val tcpConnect = if (sslHandshake != -1L) (tcpAndSsl - sslHandshake).coerceAtLeast(0L) else -1L

            val dnsQueryPayload = constructDnsQuery(domain, type)
            connection.outputStream.use { os -> os.write(dnsQueryPayload) }

            val startOfRequestResponse = SystemClock.elapsedRealtimeNanos()
            val responseCode = connection.responseCode // This triggers request/response
            val endOfRequestResponse = SystemClock.elapsedRealtimeNanos()
            val requestResponse = ((endOfRequestResponse - startOfRequestResponse) / 1_000_000)

            return if (responseCode == HttpsURLConnection.HTTP_OK) {
                val responsePayload = connection.inputStream.use { it.readBytes() }
                val resolvedAddresses = parseDnsResponse(responsePayload)
                val parsing = ((SystemClock.elapsedRealtimeNanos() - endOfRequestResponse) / 1_000_000)
                // The total is the sum of the measured phases, so the time spent writing the query
                // body isn't included.
                val total = ((if (sslHandshake != -1L) tcpConnect + sslHandshake else tcpAndSsl) + requestResponse + parsing)
                DnsResult(true, domain, total, tcpConnect, sslHandshake, requestResponse, parsing, resolvedAddresses, responseCode)
            } else {
                // For a non-200 response only the overall elapsed time is reported, and the phase
                // timings are zero.
                val timeTaken = (SystemClock.elapsedRealtimeNanos() - startOfTotal) / 1_000_000
                DnsResult(false, domain, timeTaken, 0, 0, 0, 0, emptyList(), responseCode)
            }
        } catch (e: Exception) {
            // Any exception is reported as a failure with a total of -1 and no response code.
            return DnsResult(false, domain, -1, 0, 0, 0, 0, emptyList())
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * The public-facing method to resolve a domain for a specific IP version.
     */
    fun resolve(
        host: String,
        version: IpVersion,
    ): DnsResult {
        // 1 and 28 are the DNS record type codes for A and AAAA.
        val type = when (version) {
            IpVersion.V4 -> 1
            IpVersion.V6 -> 28
        }
        return performQuery(host, type)
    }
}
