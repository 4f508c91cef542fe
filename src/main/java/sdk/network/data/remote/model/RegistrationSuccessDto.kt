/*
 * Holds a registration reply whose success flag defaults to true when constructed without it.
 */
package sdk.network.data.remote.model

import androidx.annotation.Keep

@Keep
data class RegistrationSuccessDto(
    val success: Boolean = true
)
