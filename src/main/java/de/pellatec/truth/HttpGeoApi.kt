package de.pellatec.truth

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * GeoApi over HTTP (HttpURLConnection) at [baseUrl]:
 * - fetchGeo: `GET <base>/geo/<geohash>`, the places of a geohash cell as JSON
 *   `[{gh, cc, pc:[{postal code:[geohash suffixes]}]}]` (GeoEntryParserKt);
 * - fetchCurrentGeo: `GET <base>/geo`, the place the server sees the device in (PlaceRecord JSON,
 *   GeoInfoMapperKt);
 * - submitReport: `POST <base>/report` with the ApiRequest JSON (SnapshotJsonKt).
 * Each answers Success with the response body on HTTP 2xx, else Failure. Without a [baseUrl]
 * (no host is known) every call fails.
 */
class HttpGeoApi(private val baseUrl: String?) : GeoApi {

    override suspend fun fetchGeo(geohash: String): LookupResult = call("GET", "/geo/$geohash", null)

    override suspend fun fetchCurrentGeo(): LookupResult = call("GET", "/geo", null)

    override suspend fun submitReport(apiRequest: ApiRequest, dnsOptions: CustomDns.DnsOptions?): LookupResult =
        call("POST", "/report", PayloadJsonKt.toJson(apiRequest).toString())

    private suspend fun call(method: String, path: String, body: String?): LookupResult = withContext(Dispatchers.IO) {
        runCatching {
            val base = baseUrl ?: throw IllegalStateException("no GeoTruth server set")
            val connection = URL(base.trimEnd('/') + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                val code = connection.responseCode
                if (code !in 200..299) throw IOException("HTTP $code for $method $path")
                connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            } finally {
                connection.disconnect()
            }
        }.fold({ LookupResult.Success(it) }, { LookupResult.Failure(it) })
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
    }
}
