/*
 * Uploads one in-memory byte payload to a fixed URL with HttpURLConnection and reports the HTTP
 * outcome. The caller sets the method, timeouts and headers, attaches the body with setFile, then
 * calls send. send streams the body, stores the response code and message for the getters, and
 * maps the code to an UploadResult. Because send consumes and closes the stream that setFile
 * stored, setFile has to be called again before each further send.
 */
package de.garrotec

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

internal class NCmqHttpUpload(val url: URL, private val contentType: String) {

    val TAG = "NCmqHttpUpload"

    /**
     * Applied after the fixed headers in setRequestProperties, and setRequestProperty replaces
     * earlier values, so an added header with the same name, such as Content-Type, overrides the
     * fixed one.
     */
    private val headers = ArrayList<NCmqPair<String, String>>()

    private val cookies = ArrayList<NCmqPair<String, String>>()
    /**
     * The response code and message stay 0 and empty until send reads a response.
     */
    private var httpResponseCode: Int = 0
    private var httpResponseMessage = ""
    private var inputStream: InputStream? = null
    fun getResponseCode() = httpResponseCode
    fun getResponseMessage() = httpResponseMessage
    var fileName = ""

    /**
     * Both timeouts default to this many milliseconds, and setTimeOuts falls back to it for
     * non-positive values.
     */
    private val DEF_TO = 60_000
    private var requestMethod = "PUT"
    private var connectionTimeout = DEF_TO
    private var readTimeout = DEF_TO


    /**
     * The match is case-sensitive, so "put" or null is rejected.
     */
    private fun checkMethod(method: String?): Boolean {
        return when (method) {
            "OPTIONS",
            "GET",
            "PUT",
            "HEAD",
            "POST",
            "TRACE",
            "DELETE" -> true
            else -> false
        }
    }

    private fun setRequestProperties(connection: HttpURLConnection) {
        val ua = NCmqUtil.userAgent()
        connection.setRequestProperty("User-Agent", ua)
        connection.setRequestProperty("Host", url.host)
        connection.setRequestProperty("Content-Type", contentType)
        for (header in headers) {
            connection.setRequestProperty(header.first, header.second)
        }
    }

    /**
     * Null or empty names or values are logged and dropped instead of throwing.
     */
    fun addCookies(name: String?, value: String?) {
        if (name != null && value != null && name.isNotEmpty() && value.isNotEmpty()) {
            val pair = NCmqPair(name, value)
            cookies.add(pair)
        } else {
            NCmqLogger.log(TAG, "Cookie invalid: name=$name, value=$value")
        }
    }

    fun addHeader(name: String?, value: String?) {
        if (name != null && value != null && name.isNotEmpty() && value.isNotEmpty()) {
            val pair = NCmqPair(name, value)
            headers.add(pair)
        } else {
            NCmqLogger.log(TAG, "Header invalid: name=$name, value=$value")
        }
    }

    fun send(): UploadResult {
        // An upload needs a stream and a non-empty name from setFile, otherwise it fails before
        // any connection is opened.
        if (inputStream == null || fileName.isEmpty()) {
            throw NetErrors.Codes.NET_UPL_FILE.error()
        }
        var outStream: OutputStream? = null
        var connection: HttpURLConnection? = null
        try {
            connection = url.openConnection() as HttpURLConnection

            connection.connectTimeout = connectionTimeout
            connection.readTimeout = readTimeout

            connection.doOutput = true
            connection.doInput = true
            connection.allowUserInteraction = false
            connection.useCaches = false
            connection.requestMethod = requestMethod
            setRequestProperties(connection)

            // Obtaining the output stream connects, so every request property has to be set before
            // this line.
            outStream = connection.outputStream
            val cThread = Thread.currentThread()
            // The body is copied in chunks of 10000 bytes, so a 25000-byte array is written as
            // 10000, 10000 and 5000; read returns -1 at the end, which stops the loop.
            val buffer = ByteArray(10000)
            var len = inputStream!!.read(buffer)
            while (len > 0) {
                // Interruption is checked between chunks, and the catch below rethrows it
                // unwrapped.
                if (cThread.isInterrupted) {
                    throw InterruptedException()
                }
                outStream!!.write(buffer, 0, len)
                len = inputStream!!.read(buffer)
            }
            outStream!!.flush()

            // Reading the code waits for the server's reply, bounded by readTimeout.
            httpResponseCode = connection.responseCode
            httpResponseMessage = connection.responseMessage

            return UploadResult.getByCode(httpResponseCode)

        } catch (ie: InterruptedException) {
            throw ie
        } catch (th: Throwable) {
            val e = NetErrors.Codes.NET_UPL_ERROR.error(th)
            throw e
        } finally {
            StreamUtils.close(outStream)
            StreamUtils.close(inputStream)
            connection?.disconnect()
        }
    }

    fun setFile(f: File, fc: ByteArray) {
        // Only the file's name is used; the body comes from fc, not from reading f.
        setFile(f.name, fc.inputStream(), fc.size)
    }

    private fun setFile(name: String, stream: InputStream, size: Int) {
        fileName = name
        inputStream = stream
    }

    // Only known HTTP methods are accepted
    fun setMethod(method: String?) {
        // An unknown or null method leaves the previous method in place.
        if (method != null && checkMethod(method)) {
            requestMethod = method
        }
    }

    fun setTimeOuts(toC: Int, toR: Int) {
        // Values are milliseconds; for example setTimeOuts(0, 5000) gives a 60000 connect timeout
        // and a 5000 read timeout.
        connectionTimeout = if (toC > 0) toC else DEF_TO
        readTimeout = if (toR > 0) toR else DEF_TO
    }
}
