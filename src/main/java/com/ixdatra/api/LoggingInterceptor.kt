/*
 * Routes OkHttp logs for requests and responses, headers and bodies included, to IxdatraLog at
 * verbose level.
 */
package com.ixdatra.api

import com.ixdatra.IxdatraLog
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

private fun log(message: String) {
    IxdatraLog.v(message)
}

internal val loggingInterceptor: Interceptor = HttpLoggingInterceptor {
    log(it)
}.apply {
    level = HttpLoggingInterceptor.Level.BODY
}
