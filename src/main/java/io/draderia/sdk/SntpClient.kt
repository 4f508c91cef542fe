/*
 * Estimates how far the device clock is from an NTP server's clock. queryServers tries hosts in
 * order inside runWithTimeout with 5000 ms. queryHost tries each resolved address, and queryServer
 * does one UDP exchange whose failures are swallowed so that the next address or host is tried.
 * Send and receive instants come from one wall-clock reading advanced by boot-time nanoseconds,
 * and parseAndComputeOffset validates the reply and derives the delay and the offset.
 */
package io.draderia.sdk

import android.os.SystemClock
import kotlinx.coroutines.Dispatchers
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder

object SntpClient {
    // The settings meteorgram.draderiaNtpPort and meteorgram.draderiaNtpServers (comma-separated)
    // replace the port and the servers (README, Settings).
    private val ntpPort: Int get() = Integer.getInteger("meteorgram.draderiaNtpPort", 123)
    /**
     * Seconds between the NTP era start in 1900 and the Unix epoch; added when writing timestamps
     * and subtracted when reading them.
     */
    private const val NTP_TIMESTAMP_OFFSET = 2_208_988_800L
    private const val NTP_PACKET_SIZE = 48
    private val defaultServers: List<String>
        get() = System.getProperty("meteorgram.draderiaNtpServers")?.split(',')
            ?: listOf("time.google.com", "pool.ntp.org")

    /** Queries the servers in order and returns the first successful result. */
    suspend fun queryServers(servers: List<String> = defaultServers): SntpResult =
        CoroutineHelpers.runWithTimeout(5000L, Dispatchers.IO) {
            // firstNotNullOf stops at the first host that yields a result and throws
            // NoSuchElementException when every host yields null.
            servers.asSequence()
                .firstNotNullOf(::queryHost)
        }

    private fun nowNanos(): Long =
        SystemClock.elapsedRealtimeNanos() // CLOCK_BOOTTIME — advances regardless of power state

    private fun newRequestPacket() = ByteArray(NTP_PACKET_SIZE).apply { this[0] = 0x23 }

    private fun queryServer(address: InetAddress, host: String): SntpResult {
        // The wall clock is read once per query; later instants are this value advanced by
        // boot-time nanoseconds, so a wall-clock change mid-exchange cannot skew T1 or T4.
        val auditClockUtcMillis = System.currentTimeMillis()
        val auditClockBootTimeNanos = nowNanos()
        val packet = newRequestPacket()
        DatagramSocket().use { socket ->
            socket.soTimeout = 5000

            val clockAtT1Millis =
                computeCorrectedMillis(nowNanos(), auditClockUtcMillis, auditClockBootTimeNanos)

            writeTimestamp(packet, 40, clockAtT1Millis) // Transmit Timestamp → bytes 40–47
            socket.send(DatagramPacket(packet, packet.size, address, ntpPort))

            val reply = DatagramPacket(ByteArray(NTP_PACKET_SIZE), NTP_PACKET_SIZE)
            socket.receive(reply)

            val clockAtT4Millis =
                computeCorrectedMillis(nowNanos(), auditClockUtcMillis, auditClockBootTimeNanos)

            require(reply.length >= NTP_PACKET_SIZE) { "Response too short: ${reply.length} bytes" }
            return parseAndComputeOffset(reply.data, host, clockAtT1Millis, clockAtT4Millis)
        }
    }

    /**
     * A failing address is skipped for the next one; a host that cannot be resolved yields null.
     */
    private fun queryHost(host: String): SntpResult? {
        // An unresolvable host returns null so the next host is tried; the lazy sequence stops
        // querying addresses once one succeeds.
        val addresses = runCatching { InetAddress.getAllByName(host) }.getOrNull() ?: return null
        return addresses.asSequence()
            .mapNotNull { runCatching { queryServer(it, host) }.getOrNull() }
            .firstOrNull()
    }

    private fun parseAndComputeOffset(
        data: ByteArray,
        host: String,
        clockAtT1Millis: Long,
        clockAtT4Millis: Long,
    ): SntpResult {
        validateResponse(data)
        
        val clockAtT2Millis = readTimestamp(data, 32)
        val clockAtT3Millis = readTimestamp(data, 40)
        // T2 and T3 are the server's receive and transmit times. Example: T1=1000, T2=1600,
        // T3=1610, T4=1050 gives processTime 10, rtt 1050−1000−10=40 and offset (600+560)/2=580
        // ms, with the server ahead.
        val processTime = clockAtT3Millis - clockAtT2Millis
        val rtt: Long = clockAtT4Millis - clockAtT1Millis - processTime
        val offset: Long = ((clockAtT2Millis - clockAtT1Millis) + (clockAtT3Millis - clockAtT4Millis)) / 2
        // A delay outside 0–10 s, or a server transmit time more than one second before its
        // receive time, throws and so discards this address.
        require(rtt in 0..10_000) { "Unreasonable delay: ${rtt}ms" }
        require(processTime >= -1_000) { "Server timestamps inconsistent (t3 < t2 by ${-processTime}ms)" }
        return SntpResult(rtt, SystemClock.elapsedRealtime(), offset, host)
    }

    private fun validateResponse(data: ByteArray) {
        require(data.size >= NTP_PACKET_SIZE) { "Response too short: ${data.size} bytes" }
        val firstByte = data[0].toInt()
        val mode = firstByte and 0x07
        val leapIndicator = (firstByte ushr 6) and 0x03
        require(mode == 4 || mode == 5) { "Unexpected mode: $mode" }
        require(leapIndicator != 3) { "Server unsynchronized (leap=3)" }
    }

    /**
     * Example: baseMillis 1_000_000 with nanos 250_000_000 past baseNanos gives 1_000_250;
     * sub-millisecond remainders are truncated.
     */
    private fun computeCorrectedMillis(nanos: Long, baseMillis: Long, baseNanos: Long): Long =
        (baseMillis + (nanos - baseNanos) / 1_000_000L)

    private fun writeTimestamp(buffer: ByteArray, offset: Int, epochMillis: Long) {
        val secondsSince1900: Long = (epochMillis / 1_000L) + NTP_TIMESTAMP_OFFSET
        val fractionMillis: Long = epochMillis % 1_000L
        // Scales milliseconds to a 32-bit binary fraction: 500 ms gives 500·2^32/1000 =
        // 0x80000000, half a second.
        val fraction: Long = (fractionMillis * 0x1_0000_0000L) / 1_000L
        val bb = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN)
        bb.putInt((secondsSince1900 and 0xFFFFFFFFL).toInt())
        bb.putInt((fraction and 0xFFFFFFFFL).toInt())
        System.arraycopy(bb.array(), 0, buffer, offset, 8)
    }

    /**
     * Each byte is masked to 0–255 before shifting, so the sign extension of Kotlin's signed Byte
     * cannot set the high bits.
     */
    private fun readUInt32(buffer: ByteArray, offset: Int): Long =
        ((buffer[offset].toLong() and 0xFF) shl 24) or
                ((buffer[offset + 1].toLong() and 0xFF) shl 16) or
                ((buffer[offset + 2].toLong() and 0xFF) shl 8) or
                (buffer[offset + 3].toLong() and 0xFF)

    private fun readTimestamp(buffer: ByteArray, offset: Int): Long {
        val seconds = readUInt32(buffer, offset) - NTP_TIMESTAMP_OFFSET
        val fraction = readUInt32(buffer, offset + 4)
        // Inverse of writeTimestamp: a fraction of 0x80000000 gives (2^31·1000) ushr 32 = 500 ms,
        // and the result is Unix epoch milliseconds.
        return (seconds * 1000L) + ((fraction * 1_000L) ushr 32)
    }
}
