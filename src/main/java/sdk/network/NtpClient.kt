package sdk.network

import android.os.SystemClock
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Performs a single UDP-based SNTP request.
 *
 * The implementation converts the four NTP timestamps into Unix epoch milliseconds.
 */
internal object NtpClient {

    // Read a big-endian unsigned 32-bit integer from the byte array
    fun ByteArray.readUInt32(offset: Int): Long {
        // Masking each byte with 0xFF stops sign extension, so bytes FF FF FF FF read as
        // 4294967295 rather than -1.
        return ((this[offset].toLong() and 0xFF) shl 24) or
                ((this[offset + 1].toLong() and 0xFF) shl 16) or
                ((this[offset + 2].toLong() and 0xFF) shl 8) or
                (this[offset + 3].toLong() and 0xFF)
    }

    /**
     * Sends an SNTP query to [address] and returns offset/delay information.
     */
    fun querySntp(address: InetAddress, server: String, port: Int = 123): SNTPResult {     // Create buffer for NTP packet (48 bytes)
        // The wall clock is read only once. t1 and t4 are built from elapsed-clock deltas, so a
        // wall-clock change during the query cannot skew them.
        val startWallTimeMs = System.currentTimeMillis()
        val startElapsedNanos = SystemClock.elapsedRealtimeNanos()
        val packet = ByteArray(48)

        // First byte: LI = 0 (no warning), VN = 4, Mode = 3 (client)
        packet[0] = 0b00100011

        val datagramSocket = DatagramSocket()

        // receive() blocks for at most 5000 ms and then throws SocketTimeoutException.
        datagramSocket.soTimeout = 5000

        try {
            // t1: Client transmit time, based on elapsed clock
            val elapsedBeforeSendNanos = SystemClock.elapsedRealtimeNanos()
            val t1Ms = startWallTimeMs + ((elapsedBeforeSendNanos - startElapsedNanos) / 1_000_000)

            // Convert Unix time (ms) to NTP timestamp (seconds + fraction)
            val ntpSeconds = (t1Ms / 1000) + 2208988800L
            // Example: 500 ms gives 500 * 2^32 / 1000 = 2147483648, which is half of a second.
            val ntpFraction = ((t1Ms % 1000) * (1L shl 32) / 1000)  // fraction = (milliseconds % 1000) * 2^32 / 1000

            // Write t1 into the NTP request buffer at offset 40 (8 bytes: seconds + fraction)
            val t1Buffer = ByteBuffer.allocate(8)
                .order(ByteOrder.BIG_ENDIAN)
                .putInt((ntpSeconds and 0xFFFFFFFF).toInt()) // Seconds (32 bits)
                .putInt((ntpFraction and 0xFFFFFFFF).toInt()) // Fraction (32 bits)

            // Bytes 40-47 are the transmit timestamp field of the request.
            System.arraycopy(t1Buffer.array(), 0, packet, 40, 8)

            // Send request packet
            val requestPacket = DatagramPacket(packet, packet.size, address, port)
            datagramSocket.send(requestPacket)

            // Receive a response
            val response = ByteArray(48)
            val responsePacket = DatagramPacket(response, response.size)
            datagramSocket.receive(responsePacket)

            // t4: Time when the response is received
            val elapsedAfterReceiveNanos = SystemClock.elapsedRealtimeNanos()
            val t4Ms = startWallTimeMs + ((elapsedAfterReceiveNanos - startElapsedNanos) / 1_000_000)

            val data = responsePacket.data
            if (responsePacket.length < 48) throw RuntimeException("Invalid NTP response length: ${responsePacket.length}")

            // Decode and validate packet header fields (leap indicator and mode)
            val leapIndicator = (data[0].toInt() ushr 6) and 0x03
            val mode = data[0].toInt() and 0x07
            // Only server (4) or broadcast (5) replies are accepted.
            if (mode != 4 && mode != 5) throw RuntimeException("Invalid mode: $mode")
            // Leap indicator 3 marks a server whose clock is not synchronized.
            if (leapIndicator == 3) throw RuntimeException("Server unsynchronized (leap=3)")

            // Extract T2 (server receive timestamp) and T3 (server transmit timestamp)
            val seconds2 = data.readUInt32(32)
            val fraction2 = data.readUInt32(36)
            val seconds3 = data.readUInt32(40)
            val fraction3 = data.readUInt32(44)

            // 2208988800 s separates the 1900 NTP epoch from the 1970 Unix epoch. The fraction is
            // below 2^32, so fraction * 1000 stays below 2^42 without overflow.
            val t2 = (seconds2 - 2208988800L) * 1000 + (fraction2 * 1000L shr 32)
            val t3 = (seconds3 - 2208988800L) * 1000 + (fraction3 * 1000L shr 32)

            // Server processing time (t3 - t2)
            val serverProcessingMs = t3 - t2

            // Compute round-trip delay excluding server processing time
            val delayMs = (t4Ms - t1Ms) - serverProcessingMs

            // Compute clock offset θ = [(t2 - t1) + (t3 - t4)] / 2
            val offsetMs = ((t2 - t1Ms) + (t3 - t4Ms)) / 2

            // Estimated true time at the moment the response was received
            val trueTimeMs = t4Ms + offsetMs

            // A negative delay means the timestamps are inconsistent. Any delay over 10 s makes
            // the offset unreliable.
            if (delayMs !in 0..10000) throw RuntimeException("Unreasonable delay: $delayMs ms")
            // t3 may precede t2 by up to 1000 ms before the sample is rejected.
            if (serverProcessingMs < -1000) throw RuntimeException("Server timestamps inconsistent: t3 < t2 by ${-serverProcessingMs} ms")

            // Example: t1=1000, t2=1600, t3=1610, t4=1030 give delay 20, offset (600+580)/2=590
            // and true time 1620.
            return SNTPResult(offsetMs, delayMs, trueTimeMs, server)
        } finally {
            // The socket is closed on every path, including timeouts and rejected replies.
            datagramSocket.close()
        }
    }

}
