/*
 * Routes OkHttp logging to DraderiaLog at verbose level and chooses per request how much is
 * logged.
 */
package io.draderia.sdk

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Interceptor to route HTTP logs to custom log
 */
object HttpLogInterceptor : Interceptor {
    private val bodyLogging: HttpLoggingInterceptor = HttpLoggingInterceptor(::logBody).apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    private val headerLogging: HttpLoggingInterceptor = HttpLoggingInterceptor(::logHeaders).apply {
        level = HttpLoggingInterceptor.Level.HEADERS
    }

    private fun logBody(message: String) {
        DraderiaLog.v(message)
    }

    private fun logHeaders(message: String) {
        DraderiaLog.v(message)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // A missing header also takes the full-body path; only the exact value "1" switches to
        // headers plus a response-body peek.
        if (chain.request().header("X-Encrypted") != "1") {
            return bodyLogging.intercept(chain)
        }

        val response = headerLogging.intercept(chain)
        // peekBody copies up to 1 MiB without consuming the response, so the caller still reads
        // the whole body.
        val body = response.peekBody(1024 * 1024L).string()

        if (body.isNotEmpty()) {
            DraderiaLog.v(body)
        }
        return response
    }
}
