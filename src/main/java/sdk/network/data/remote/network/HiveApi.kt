/*
 * Exposes the remote endpoints as thin calls that join a path onto the API root and hand off to
 * HiveApiClient, so every result comes back as a Result instead of a thrown exception. The root is
 * read again on each call, so changing the system property redirects every later request.
 */
package sdk.network.data.remote.network

import androidx.annotation.Keep
import sdk.data.DeviceRegistration
import sdk.data.model.network.NetworkInfo
import sdk.network.data.remote.model.ConfigurationRequestDto
import sdk.network.data.remote.model.RegistrationSuccessDto
import sdk.network.data.remote.model.RemoteConfigurationDto

@Keep
object HiveApi {

    /** The API root; the setting sdk.network.hiveUrl (e.g. http://127.0.0.1:PORT/api/v1) replaces it. */
    private val baseUrl: String
        get() = System.getProperty("sdk.network.hiveUrl") ?: "https://api.measurement.example/api/v1"

    /**
     * Sends the request object as a JSON body and parses the JSON reply into
     * RemoteConfigurationDto; transport, HTTP and parse errors all end up as a failed Result.
     */
    fun getConfiguration(requestDto: ConfigurationRequestDto): Result<RemoteConfigurationDto> =
        HiveApiClient.post("$baseUrl/configuration/timber", requestDto, RemoteConfigurationDto::class.java)

    fun getNetworkInfo(): Result<NetworkInfo> =
        HiveApiClient.get("$baseUrl/network-info", NetworkInfo::class.java)

    fun registerDevice(registration: DeviceRegistration): Result<RegistrationSuccessDto> =
        HiveApiClient.post("$baseUrl/registration/timber", registration, RegistrationSuccessDto::class.java)

    /**
     * Returns the raw reply text unparsed, with the body sent as an octet stream.
     */
    suspend fun uploadEncryptedChunk(bytes: ByteArray): Result<String> =
        HiveApiClient.postBinary("$baseUrl/measurement/timber", bytes)
}
