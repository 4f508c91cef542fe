/*
 * Runs blocking HTTP requests over HttpURLConnection and wraps each outcome in a Result.
 * executeRequest does all the transport work; get and post wrap it with JSON encoding and decoding
 * through JsonConverter, and postBinary sends raw bytes. Timeouts and the connection factory are
 * mutable shared state read on every call, so changing them affects every later request from any
 * caller.
 */
package sdk.network.data.remote.network

import androidx.annotation.Keep
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import sdk.network.JsonConverter
import sdk.network.data.remote.doh.DnsOverHttpClient

@Keep
object HiveApiClient {
    private const val DEFAULT_CONNECT_TIMEOUT_MS = 15000
    private const val DEFAULT_READ_TIMEOUT_MS = 30000

    /**
     * Both timeouts are in milliseconds and are read when each request starts, so setting them
     * before a call applies to that call.
     */
    internal var connectTimeoutMs: Int = DEFAULT_CONNECT_TIMEOUT_MS
    internal var readTimeoutMs: Int = DEFAULT_READ_TIMEOUT_MS

    internal var dnsClient: DnsOverHttpClient = DnsOverHttpClient()
    /**
     * Replaceable so a test can return its own connection; for a URL whose connection is not HTTP,
     * the cast throws and executeRequest reports it as a failed Result.
     */
    internal var connectionFactory: (URL) -> HttpURLConnection = { url -> url.openConnection() as HttpURLConnection }

    private fun isIPAddress(host: String): Boolean {
        val ipv4Regex = "^(\\d{1,3}\\.){3}\\d{1,3}$"
        return Regex(ipv4Regex).matches(host) || host.contains(":")
    }

    fun executeRequest(
        urlString: String,
        method: String = "GET",
        headers: Map<String, String>? = null,
        body: ByteArray? = null
    ): Result<String> {
        var connection: HttpURLConnection? = null
        return try {
            val url = URL(urlString)
            val hostname = url.host

            val conn = connectionFactory.invoke(url)
            val isHttps = conn is HttpsURLConnection

            conn.requestMethod = method
            conn.connectTimeout = connectTimeoutMs
            conn.readTimeout = readTimeoutMs

            conn.doInput = true
            // The JSON defaults are set only when the header is absent, and caller headers applied
            // next replace them; for example, postBinary's octet-stream Content-Type overrides
            // application/json.
            if (conn.getRequestProperty("Content-Type") == null) {
                conn.setRequestProperty("Content-Type", "application/json")
            }
            if (conn.getRequestProperty("Accept") == null) {
                conn.setRequestProperty("Accept", "application/json")
            }
            headers?.forEach { (k, v) -> conn.setRequestProperty(k, v) }

            // A body given with any method other than POST or PUT is silently not sent.
            if (body != null && (method == "POST" || method == "PUT")) {
                conn.doOutput = true
                conn.outputStream.buffered().use { out ->
                    out.write(body)
                    out.flush()
                }
            }

            connection = conn
            // Reading responseCode sends the request if it has not gone yet and blocks until the
            // status line arrives or the read timeout expires.
            val code = conn.responseCode
            if (code in 200..299) {
                val text = conn.inputStream.bufferedReader().use { it.readText() }
                Result.success(text)
            } else {
                // The error stream can be null, which gives a message such as "HTTP 404: null".
                val err = conn.errorStream?.bufferedReader()?.use { it.readText() }
                Result.failure(RuntimeException("HTTP $code: $err"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Fails in two ways: a transport or HTTP failure passed through unchanged, or a JSON parse
     * error caught here.
     */
    fun <T> get(
        url: String,
        responseClass: Class<T>,
        headers: Map<String, String>? = null
    ): Result<T> {
        val raw = executeRequest(urlString = url, method = "GET", headers = headers)
        return if (raw.isSuccess) {
            try {
                val text = raw.getOrThrow()
                val parsed = JsonConverter.fromJson(text, responseClass)
                Result.success(parsed)
            } catch (e: Throwable) {
                Result.failure(e)
            }
        } else {
            // exceptionOrNull is non-null here because raw is known to be a failure.
            Result.failure(raw.exceptionOrNull()!!)
        }
    }

    fun <T> post(
        url: String,
        requestBody: Any?,
        responseClass: Class<T>,
        headers: Map<String, String>? = null
    ): Result<T> {
        // A null requestBody sends a POST with no payload; the JSON text is encoded as UTF-8 by
        // toByteArray.
        val bodyJson = requestBody?.let { JsonConverter.toJsonString(it) }
        val raw = executeRequest(
            urlString = url,
            method = "POST",
            headers = headers,
            body = bodyJson?.toByteArray()
        )
        return if (raw.isSuccess) {
            try {
                val text = raw.getOrThrow()
                val parsed = JsonConverter.fromJson(text, responseClass)
                Result.success(parsed)
            } catch (e: Throwable) {
                Result.failure(e)
            }
        } else {
            Result.failure(raw.exceptionOrNull()!!)
        }
    }

    fun postBinary(
        url: String,
        body: ByteArray,
        headers: Map<String, String>? = null
    ): Result<String> {
        // Caller headers are merged after the default, so they may replace the octet-stream
        // Content-Type.
        val h = mutableMapOf("Content-Type" to "application/octet-stream")
        headers?.let { h.putAll(it) }
        return executeRequest(
            urlString = url,
            method = "POST",
            headers = h,
            body = body
        )
    }
}
