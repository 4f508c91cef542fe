/*
 * Compresses the body of requests that RequestAnnotations marks by wrapping it in a streaming gzip
 * body and adding a header. All other requests pass through unchanged.
 */
package io.draderia.sdk

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * OkHttp interceptor that gzip-compresses the body of marked requests
 * and adds an `X-Content-Encoding: gzip` header.
 */
object GzipInterceptor : Interceptor {

	private fun gzipBody(body: RequestBody): RequestBody = GzipRequestBody(body)

	override fun intercept(chain: Interceptor.Chain): Response {
		val request = chain.request()
		val original = request.body

		// An unknown length of -1 is not 0, so bodies of unknown size are still compressed. Only
		// bodies that report exactly 0 bytes are skipped.
		val newRequest =
			if (RequestAnnotations.isAnnotated(request) && original != null && original.contentLength() != 0L) {
				request.newBuilder()
					.header("X-Content-Encoding", "gzip")
					.method(request.method, gzipBody(original))
					.build()
			} else {
				request
			}

		return chain.proceed(newRequest)
	}

	private class GzipRequestBody(
		private val body: RequestBody,
	) : RequestBody() {
		override fun contentType(): MediaType? = body.contentType()

		// Compressed length is unknown in advance.
		override fun contentLength(): Long = -1L

		override fun writeTo(sink: BufferedSink) {
			// Closing the buffered gzip sink through use flushes it and writes the gzip trailer
			// after the body is written.
			GzipSink(sink).buffer().use { gzipSink ->
				body.writeTo(gzipSink)
			}
		}
	}
}
