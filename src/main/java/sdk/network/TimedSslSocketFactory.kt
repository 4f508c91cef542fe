/*
 * Times only the layered createSocket(Socket, host, port, autoClose): it wraps the existing
 * socket, forces the TLS handshake at once and stores the elapsed time. Every other method passes
 * straight to the delegate. Each timed call overwrites handshakeMillis.
 */
package sdk.network

import android.os.SystemClock
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/** Wraps an [SSLSocketFactory] and records how long the last TLS handshake took. */
public class TimedSslSocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    /**
     * Stays at -1 until a timed handshake succeeds; a failed handshake leaves the previous value
     * in place.
     */
    public var handshakeMillis: Long = -1
        private set

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        // elapsedRealtimeNanos is monotonic, so wall-clock changes do not skew the result; the
        // measured span also includes wrapping the socket.
        val start = SystemClock.elapsedRealtimeNanos()
        val socket = delegate.createSocket(s, host, port, autoClose) as SSLSocket
        try {
            // On failure the socket is closed before rethrowing, and any error from close is
            // discarded so the handshake error is the one raised.
            socket.startHandshake()
        } catch (e: IOException) {
            runCatching { socket.close() }
            throw e
        }
        val end = SystemClock.elapsedRealtimeNanos()

        // Integer division truncates, so 12_999_999 ns gives 12 ms.
        handshakeMillis = (end - start) / 1_000_000
        return socket
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(): Socket = delegate.createSocket()

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket =
        delegate.createSocket(host, port)

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        delegate.createSocket(host, port, localHost, localPort)

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket =
        delegate.createSocket(host, port)

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localHost: InetAddress, localPort: Int): Socket =
        delegate.createSocket(address, port, localHost, localPort)
}
