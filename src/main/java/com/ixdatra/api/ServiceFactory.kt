/*
 * Builds Retrofit service implementations that share one lazily created Retrofit and OkHttp
 * client; each request passes through RequestInterceptor, then the body-level logger, and Gson
 * converts payloads.
 */
package com.ixdatra.api

import com.ixdatra.internal.extensions.createDefaultSerializationGson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.reflect.KClass

internal object ServiceFactory {
    private val okHttpClient by lazy {
        createOkHttpClient()
    }

    private fun createOkHttpClient(): OkHttpClient {
        // Interceptors run in the order added, so the logger sees each request after
        // RequestInterceptor has changed it.
        return OkHttpClient.Builder()
            .addInterceptor(RequestInterceptor)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    private val retrofit by lazy {
        createRetrofit()
    }

    private fun createRetrofit(): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(
                GsonConverterFactory.create(
                    createDefaultSerializationGson()
                )
            )
            // -Dixdatra.apiUrl points the SDK at another server (README)
            .baseUrl(System.getProperty("ixdatra.apiUrl", "https://api.service.example"))
            .client(okHttpClient)
            .build()
    }

    fun <T : Any> create(clazz: KClass<T>): T = retrofit.create(clazz.java)
}
