package com.ixdatra.api

import com.ixdatra.Ixdatra
import okhttp3.Interceptor

/** Names the SDK and its version on every request. */
internal object RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain) = chain.proceed(
        chain.request().newBuilder()
            .header("User-Agent", "Ixdatra/${Ixdatra.versionName}")
            .build()
    )
}
