package de.zenrevan

import android.os.Build
import android.util.Patterns
import de.sellemex.data.impl.DeviceConstants
import java.io.IOException
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.HandshakeCompletedEvent
import javax.net.ssl.SNIHostName
import javax.net.ssl.SNIServerName
import javax.net.ssl.SSLSocket
import kotlin.jvm.internal.Ref

/**
 * Utility object for conducting latency tests on a server successfully using mechanisms such as ICMP PING and
 * basic TLS protocol handshakes (using TCP protocol in the transport layer) providing the necessary data.
 */
object LatencyTester : DeviceConstants, PacketBuffer {

    /**
     * Log tag shared by every log call in this object.
     */
    private val TAG = "NCsysStateHlpLatency"

    /**
     * Helper function for recording the time when the TLS handshake completed as well as the
     * negotiated protocol by the client and the server. Initializes the parameters for the outer
     * context.
     */
    private fun onHandshakeCompleted(endTime: Ref.LongRef, protocol: Ref.ObjectRef<String>, se: HandshakeCompletedEvent) {
        // Wall-clock time at which the handshake listener fired; the caller subtracts its own
        // start time from this value.
        endTime.element = System.currentTimeMillis()
        protocol.element = se.session.protocol
    }

    /**
     * Helper function for extracting latency value from a command line utility output for latency,
     * result is returned as float. Returns NaN if value could not be parsed and cannot be represented.
     */
    private fun parsePingTime(inputLine: String): Float {
        // Captures the number between "time=" and "ms", case-insensitively. For example,
        // "time=23.4 ms" yields "23.4" and returns 23.4f. A line with no match returns NaN.
        val matchTime = "time\\s?=\\s?([0-9]+.[0-9]*)\\s?ms".toRegex(RegexOption.IGNORE_CASE).find(inputLine)
        return matchTime?.groupValues?.get(1)?.toFloatOrNull() ?: Float.NaN
    }

    /**
     * Function for conducting latency test based on the ICMP protocol. Latency is evaluated per packet
     * and based on the total count multiple measurements are to be made.
     * @param time Time in milliseconds used as absolute reference
     * @param server Representing the server for which to make latency measurement
     * @param count Defines the number of latency test to be made and thus the size of the arrays
     * in the result object
     * @return [LatencyData] containing the necessary information about the individual latency
     * tests. Provides null if it is not possible to run the ICMP test.
     */
    fun pingLatency(time: Long, server: String, count: Int): NCdataLatency? {
        // An invalid server makes the test return null before any ping runs.
        val command = buildPingCommand(server) ?: return null
        val latencyData = NCdataLatency(time, server, count, Protocol.ICMP)

        // repeat several times the ping part sequentially
        for (i in 0..(latencyData.ping.lastIndex)) {
            // Runs one single-packet ping per array slot. A count of 0 leaves the loop empty and
            // returns the empty result.
            try {
                val (input, result) = runPing(command)
                // The first element of runPing's result is the whole output text. The second is
                // the exit code, or 2 if it could not be read.
                latencyData.ping[i] = parsePingTime(input as String)
                latencyData.serverip4[i] = extractIp(input)
                latencyData.technology[i] = Connectivity.currentTechnology()
                latencyData.connection[i] = Connectivity.currentNetwork()
                latencyData.exitCode[i] = ExitCode.fromCode(result)
            } catch (e: IOException) {
                Logger.errorFormat(TAG, e.localizedMessage)
                // One I/O failure discards the samples already taken in this run.
                return null
            }
        }
        return latencyData
    }

    /**
     * Helper function for extracting the host address based on the SocketAddress object that is
     * obtained at runtime. It is possible that [Exception] is raised hence it is handled with
     * catch-all clause.
     */
    fun extractHost(addr: Any?): String? {
        try {
            // Null goes through the same catch as a malformed value and returns null.
            if (addr == null) throw Exception("empty address")
            val split = addr.toString().split("/")
            return split[1]
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Helper function for conducting measurement of the latency based on the
     * figures obtained from the initial DNS resolution and the TLS handshake (based
     * on the basic transport protocol TCP).
     * @param host String representation of the domain/host address
     * @return An array containing the host address of the machine (connected with port 443, mostly used
     * for HTTPS), the durations of the DNS resolution, the TCP connection and the TLS handshake, the
     * negotiated protocol and an error indicator (0 success, 1 URL error, 2 other error). If the
     * internal logic of the function fails, a shorter array with -1 and 2 is returned.
     */
    fun measureTlsHandshake(host: String): Array<Any?> {
        try {
            //1.) Prepare the needed infrastructure
            val factory = FallbackTrustManager.createSslContext().socketFactory

            // Initialize helper variables
            var startConnectTime: Long
            var startHandshakeTime: Long
            var address: InetAddress? = null
            // Short.MIN_VALUE marks a phase that was not measured.
            var dnsLoadTimeMillis: Short = Short.MIN_VALUE
            var tcpHandshakeTimeMillis: Short = Short.MIN_VALUE
            var tlsHandshakeTimeMillis: Short = Short.MIN_VALUE
            val protocol = Ref.ObjectRef<String>()
            protocol.element = ""
            // Error indicator returned at index 5.
            var ctx = 0

            val socket: SSLSocket
            try {
                //2.) Start the sequence of resolving and establishing a connection to the server
                startConnectTime = System.currentTimeMillis()
                // getByName performs the DNS lookup, so its duration is the DNS time.
                address = InetAddress.getByName(host) //resolve IP for DNS lag
                val endDnsTime = System.currentTimeMillis()
                val dnsLoadTime = endDnsTime - startConnectTime
                // toShort keeps only the low 16 bits, so durations above 32767 ms wrap. For
                // example, 40000 becomes -25536.
                dnsLoadTimeMillis = dnsLoadTime.toShort()
                startHandshakeTime = System.currentTimeMillis()
                //create socket based on the address and port
                socket = factory.createSocket(address, 443) as SSLSocket
                //finish the sequence by marking the end of handshake
                tcpHandshakeTimeMillis =
                    (System.currentTimeMillis() - startHandshakeTime).toShort()
                // The socket was built from an InetAddress, so the host name for SNI is set
                // explicitly. SSLParameters.serverNames exists from API 24, and it must be set
                // before startHandshake.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val sslParameters = socket.sslParameters
                    sslParameters.serverNames = listOf<SNIServerName>(SNIHostName(host))
                    socket.sslParameters = sslParameters
                }
            } catch (e: UnknownHostException) {
                Logger.debug(TAG, "URL error!")
                Logger.debug(TAG, e.localizedMessage)
                //set error indicator to 1 indicating URL error
                return arrayOf(null, dnsLoadTimeMillis, tcpHandshakeTimeMillis, tlsHandshakeTimeMillis, "", 1)
            } catch (e: IOException) {
                Logger.warnFormat(TAG, "Error on socket creation")
                Logger.warnFormat(TAG, e.localizedMessage)
                //set error indicator to 2 indicating an unexpected exception related to I/O type of failure
                return arrayOf(address?.toString(), dnsLoadTimeMillis, tcpHandshakeTimeMillis, tlsHandshakeTimeMillis, "", 2)
            }

            val endTime = Ref.LongRef()
            try {
                // The listener must be registered before startHandshake, or the completion time is
                // never recorded.
                socket.addHandshakeCompletedListener { se -> onHandshakeCompleted(endTime, protocol, se) }
                // Handshake reads longer than this timeout raise SocketTimeoutException.
                socket.soTimeout = TrackingController.get().getLatencyV2Timeout().toInt()
                startHandshakeTime = System.currentTimeMillis()
                socket.startHandshake()
                Logger.infoFormat(TAG, "DNS time: $dnsLoadTimeMillis")
                Logger.infoFormat(TAG, "TCP handshake time: $tcpHandshakeTimeMillis")
                Logger.infoFormat(TAG, "TLS handshake time: ${endTime.element - startHandshakeTime}")
                socket.close()
                // TLS time runs from startHandshake to the listener callback.
                tlsHandshakeTimeMillis = (endTime.element - startHandshakeTime).toShort()
            } catch (e: SocketTimeoutException) {
                // On any handshake failure, all three timings are reset, including DNS and TCP
                // values that were already measured.
                dnsLoadTimeMillis = Short.MIN_VALUE
                tcpHandshakeTimeMillis = Short.MIN_VALUE
                tlsHandshakeTimeMillis = Short.MIN_VALUE
                protocol.element = ""
                Logger.errorFormat(TAG, "Socket timeout!")
                Logger.errorFormat(TAG, e.localizedMessage)
                socket.close()
                ctx = 2
            } catch (e: Exception) {
                dnsLoadTimeMillis = Short.MIN_VALUE
                tcpHandshakeTimeMillis = Short.MIN_VALUE
                tlsHandshakeTimeMillis = Short.MIN_VALUE
                protocol.element = ""
                Logger.debug(TAG, "Error on handshake")
                Logger.errorFormat(TAG, e.localizedMessage)
                socket.close()
                ctx = 2
            }

            // Fixed layout that tlsLatency reads by index: 0 address string, 1 DNS, 2 TCP, 3 TLS
            // (Short), 4 protocol, 5 indicator.
            return arrayOf(
                address?.toString(),
                dnsLoadTimeMillis,
                tcpHandshakeTimeMillis,
                tlsHandshakeTimeMillis,
                protocol.element,
                ctx
            )

        } catch (e: Exception) {
            println(e)
            // This array has only three elements, and its index 1 holds an Int rather than a
            // Short.
            return arrayOf(null, -1, 2)

        }
    }

    /**
     * Function for conducting latency test based on the TLS protocol handshake message delay with DNS resolution.
     * Latency is evaluated per packet and based on the total count multiple measurements are to be made.
     * @param time Time in milliseconds used as absolute reference
     * @param server Representing the server for which to make latency measurement
     * @param count Defines the number of latency test to be made and thus the size of the arrays
     * in the result object
     * @return [LatencyData] containing the necessary information about the individual latency
     * tests. Provides null if it is not possible to run the TLS test.
     */
    fun tlsLatency(time: Long, server: String, count: Int): NCdataLatency? {
        val latencyData = NCdataLatency(time, server, count, Protocol.TLS)

        // repeat several times the ping part sequentially
        for (i in 0..(latencyData.ping.lastIndex)) {
            try {
                // obtain the data from the low-level implementation
                val l = measureTlsHandshake(server)
                // The shorter fallback array carries its error indicator at index 2.
                if (l.size < 6) {
                    latencyData.exitCode[i] = ExitCode.fromCode(l[2])
                    continue
                }
                // Index 5 is the error indicator: 0 success, 1 URL error, 2 other error.
                val result = l[5]

                // These casts rely on indices 1 to 3 holding Short values.
                latencyData.dnsTime[i] = l[1] as Short
                latencyData.tcpTime[i] = l[2] as Short
                latencyData.tlsTime[i] = l[3] as Short
                // Reduces "host/address" to the address part.
                latencyData.serverip4[i] = extractHost(l[0])
                latencyData.technology[i] = Connectivity.currentTechnology()
                latencyData.connection[i] = Connectivity.currentNetwork()
                latencyData.exitCode[i] = ExitCode.fromCode(result)
                // Keeps the last non-empty negotiated protocol, so a failed round does not erase
                // an earlier one.
                if (!(l[4] as String?).isNullOrEmpty()) {
                    latencyData.tlsProtoc = l[4] as String
                }

                // optionally pause for 1s between the measurements
                if (TrackingController.get().isLatencyV2Wait())
                    // The pause also follows the last round.
                    Thread.sleep(1000)

            } catch (e: UnknownHostException) {
                Logger.errorFormat(TAG, e.localizedMessage)
                return null
            } catch (e: IOException) {
                Logger.errorFormat(TAG, e.localizedMessage)
                return null
            }
        }
        return latencyData
    }


    /** Builds the ping shell command for the given server, or null if the server is no valid URL. */
    fun buildPingCommand(server: String): String? {
        // Check for a valid URL
        if (Patterns.WEB_URL.matcher(server).matches()) {
            // "-c 1" sends one echo request and "-w 2" gives a 2-second deadline. exec splits this
            // string on whitespace without a shell, and the WEB_URL check above limits what the
            // server can contain.
            return "/system/bin/ping -w 2 -c 1 $server"
        } else return null
    }

    /**
     * Returns [output text, exit code].
     */
    @Throws(IOException::class)
    fun runPing(command: String): Array<Any?> {

        /* 1.) Run ping shell command with some parameters */
        val process = Runtime.getRuntime().exec(command)

        //2.) Get the output
        val str = process.inputStream.bufferedReader().use { it.readText() }
        // readText above returns only when the process closes its output, which ping's 2-second
        // deadline bounds.
        var retValue: Int
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                // waitFor with a timeout exists from API 26. On older versions the process is
                // destroyed without waiting.
                process.waitFor(2, TimeUnit.SECONDS)
            process.destroy()
            // If the process has not exited, exitValue throws and the code falls back to 2.
            retValue = process.exitValue()
        } catch (e: Exception) {
            Logger.errorFormat(TAG, e.localizedMessage)
            retValue = 2
        }
        return arrayOf(str, retValue)
    }

    /**
     * Helper function for extraction IPV4 address form input String hence based on the fact that
     * the ICMP ping packet has been sent first to a domain there is representative IP address of
     * the ping result. Uses RegEx for extraction of this result. Null is returned if there is no
     * IPV4 address found in the input string.
     */
    fun extractIp(inputLine: String): String? {
        // Returns the first match of the pattern in the ping output, or null.
        return DeviceConstants.IPV4_PATTERN.toRegex().find(inputLine)?.value
    }

}
