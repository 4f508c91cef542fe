/*
 * Holds an encrypted body as three strings named data, iv and key.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

data class EncryptedPayload(
    @SerializedName("data") val data: String,
    @SerializedName("iv") val iv: String,
    @SerializedName("key") val key: String,
)
