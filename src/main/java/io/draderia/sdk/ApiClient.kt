package io.draderia.sdk

import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the backend's Retrofit services. Marked upload bodies are gzipped, then encrypted; the
 * log comes last, so that it sees the X-Encrypted header and leaves encrypted bodies out.
 */
internal object ApiClient {
    private const val DEFAULT_BASE_URL = "https://api.vendor.example/"

    /** The setting meteorgram.draderiaApiUrl replaces the base URL (README, Settings). */
    private val baseUrl: String
        get() = System.getProperty("meteorgram.draderiaApiUrl", DEFAULT_BASE_URL)

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(GzipInterceptor)
            .addInterceptor(EncryptionInterceptor)
            .addInterceptor(HttpLogInterceptor)
            .build()
    }

    fun <T : Any> createService(service: KClass<T>): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson))
            .build()
            .create(service.java)
}
