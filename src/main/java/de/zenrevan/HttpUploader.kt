package de.zenrevan

import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.Pair

/**
 * Upload files or data using HTTP PUT/POST
 */
 class HttpUploader (private val url: URL, private val contentType:String) {

    private val TAG = "NCmqHttpUpload"
    private val headers = ArrayList<Pair<String, String>>()
    private val unusedHeaders = ArrayList<Pair<String, String>>()

    private var responseCode:Int = 0
    private var responseMessage:String? = ""

    private var body:InputStream? =null
    private var fileName:String = ""
    private val defaultTimeout:Int = 60*1000
    private var method: String = "PUT"
    private var connectTimeout:Int = defaultTimeout
    private var readTimeout:Int = defaultTimeout

    /**
     * Check if a HTTP method is considered a valid request method
     */
    private fun isValidMethod(method:String?):Boolean {
        // Matching is case-sensitive, so "post" is rejected.
        if (method==null)
            return false

        when(method) {
            "OPTIONS", "GET", "PUT", "HEAD", "POST", "TRACE", "DELETE" -> return true
            else -> return false
        }
    }


    private fun setBody(name: String, body: InputStream, length: Int) {
        this.fileName = name
        this.body = body
    }


    /**
     * Apply custom headers to the HTTP request
     */
    private fun applyHeaders(conn: HttpURLConnection) {
        // Custom headers are applied after these defaults, so a custom header with the same name
        // replaces the default value.
        conn.setRequestProperty("User-Agent", HttpUtils.getUserAgent())

        conn.setRequestProperty("Host", url.host)

        conn.setRequestProperty("Content-Type", contentType)

        headers.forEach { header -> conn.setRequestProperty(header.first, header.second) }
    }


    /**
     * Add a header to the HTTP request
     */
    fun addHeader(name: String?, value: String?) {
        // Null or empty names or values are dropped with a debug log. No error is raised.
        if(name == null || value==null || name.isEmpty() || value.isEmpty())
            Logger.debugFormat(TAG, "Header invalid: name=$name, value=$value")
        else
            headers.add(Pair(name, value))
    }

    /**
     * Execute the HTTP POST/PUT request.
     *
     * This will upload the previously set body to the server.
     */
    fun upload(): HttpResult {
        // A body must be set through setFile first. Without it this throws NET_UPL_FILE before any
        // connection is opened.
        if(body==null || fileName.isEmpty()) throw NetworkException.NetErrorCode.NET_UPL_FILE.create()


        var dataOut: OutputStream? = null
        var conn: HttpURLConnection? = null
        // Assigned on every path that reaches the return. All other paths throw.
        lateinit var result: HttpResult
        try {

            conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = connectTimeout
            conn.readTimeout = readTimeout
            conn.doOutput = true
            conn.doInput = true
            conn.allowUserInteraction = false
            conn.useCaches = false
            conn.requestMethod = method

           applyHeaders(conn)

            //write data to server
            dataOut = conn.outputStream

            var bytesRead = -1
            val data = ByteArray(10000)
            val current = Thread.currentThread()

            // read returns -1 at end of stream. The loop also stops on 0.
            bytesRead = body!!.read(data)
            while (bytesRead > 0) {

                // Check if we are interrupted
                if(current.isInterrupted) throw InterruptedException()


                dataOut!!.write(data, 0, bytesRead)

                bytesRead = body!!.read(data)
            }
            dataOut!!.flush()
            // Reading the response code completes the request after the body has been written.
            responseCode=conn.responseCode
            responseMessage=conn.responseMessage
            result=HttpResult.getByCode(responseCode)
        } catch (ie:InterruptedException) {
            // Rethrown unchanged so the Throwable catch below does not wrap an interruption as
            // NET_UPL_ERROR.
            throw ie
        }
        catch (th: Throwable) {
            throw NetworkException.NetErrorCode.NET_UPL_ERROR.withCause(th)
        } finally {
            FileTools.closeQuietly(dataOut)
            // The body is consumed and closed here, so call setFile again before another upload.
            FileTools.closeQuietly(body)
            conn?.disconnect()
        }
        return result
    }

    /**
     * Set the (binary) body of the request
     */
    fun setFile(file: File, data: ByteArray) {
        setBody(file.name, ByteArrayInputStream(data), data.size)
    }

    /**
     * Set an exotic HTTP method.
     *
     * Must be a HTTP method that HttpURLConnection sends: OPTIONS, PUT, POST, GET, DELETE, HEAD, TRACE
     */
    fun setMethod(inp: String?) {
        // Null or unknown methods are ignored, and the previous method (PUT by default) stays.
        if (inp != null && isValidMethod(inp)) this.method = inp;
    }
}
