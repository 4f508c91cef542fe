/*
 * Detects Retrofit requests whose interface method carries UploadCall; untagged requests give
 * false.
 */
package io.draderia.sdk

import okhttp3.Request
import retrofit2.Invocation

internal object RequestAnnotations {
    fun isAnnotated(request: Request): Boolean =
        request.tag(Invocation::class.java)
            ?.method()
            ?.isAnnotationPresent(UploadCall::class.java) == true
}
