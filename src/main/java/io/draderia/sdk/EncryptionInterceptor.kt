/*
 * OkHttp interceptor that replaces the body of annotated requests with the Gson JSON of
 * EcdhEncryptor's output and adds an X-Encrypted header. encrypt returns null to mean "send
 * unchanged", and intercept proceeds with whichever request results.
 */
package io.draderia.sdk

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

internal object EncryptionInterceptor : Interceptor {

    private val JSON_MEDIA_TYPE = "application/json".toMediaType()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A failure is logged and rethrown, so the call fails rather than being sent with the
        // plain body.
        val processed = runCatching { encrypt(request) }
            .onFailure { DraderiaLog.e("EncryptionInterceptor: encryption failed", it) }
            .getOrThrow() // re-throws the original exception from encrypt()
        return processed
            ?.let { chain.proceed(it) }
            ?: chain.proceed(request)
    }

    private fun encrypt(request: Request): Request? {
        if (!RequestAnnotations.isAnnotated(request)) return null

        // Annotated requests with no body are sent unchanged.
        val body = request.body ?: return null
        val bodyBuffer = Buffer()
        // Copies the whole body into memory so its bytes can be encrypted.
        body.writeTo(bodyBuffer)

        val encrypted = EcdhEncryptor.encrypt(bodyBuffer.readByteArray())
        val json = GsonProvider.gson.toJson(encrypted)
        val encryptedBody = json.toRequestBody(JSON_MEDIA_TYPE)

        return request.newBuilder()
            .header("X-Encrypted", "1")
            .method(request.method, encryptedBody)
            .build()
    }
}
