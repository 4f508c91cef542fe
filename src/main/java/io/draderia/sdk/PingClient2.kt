/*
 * Measures TCP connect latency to a host by opening a fresh socket for each attempt and timing the
 * connect in milliseconds. Failed attempts are dropped, and the successful times go into
 * PingResults.
 */
package io.draderia.sdk

import java.net.InetSocketAddress
import java.net.Socket

internal object PingClient2 {

    fun pingHost(
        host: String,
        // The setting meteorgram.draderiaPingPort replaces the port (README, Settings).
        port: Int = Integer.getInteger("meteorgram.draderiaPingPort", 443),
        timeoutMs: Int = 2000,
        attempts: Int = 5
    ): PingResults {
        val endpoint = InetSocketAddress(host, port)
        val collected = mutableListOf<Long>()

        repeat(attempts) {
            // failed attempts are skipped
            runCatching {
                // A timeout or refused connection throws here, so nothing is added for that
                // attempt.
                val ms = measureConnectTime(endpoint, timeoutMs)
                collected.add(ms)
            }
        }

        // Throws IllegalArgumentException when no attempt succeeds, including when attempts is 0.
        require(collected.isNotEmpty()) { "All ping attempts failed for $host" }
        return PingResults(collected.toList())
    }

    private fun measureConnectTime(
        endpoint: InetSocketAddress,
        timeoutMs: Int
    ): Long {
        var socket: Socket? = null
        return try {
            socket = Socket()
            // Only connect is timed, not socket creation. Integer division truncates, so 1,999,999
            // ns becomes 1 ms.
            val start = System.nanoTime()
            // Note: connect(address, timeout) - timeout must be second parameter
            socket.connect(endpoint, timeoutMs)
            val end = System.nanoTime()
            (end - start) / 1_000_000L
        } finally {
            // The socket is closed even when connect throws.
            socket?.closeQuietly()
        }
    }
}
