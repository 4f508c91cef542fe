/*
 * Gson-mapped reply envelope: a success flag defaulting to false, plus an optional result or
 * error.
 */
package com.ixdatra.api.models

import com.google.gson.annotations.SerializedName

data class Response<T>(
    @SerializedName("error")
    val error: Any? = null,
    @SerializedName("result")
    val result: T? = null,
    @SerializedName("success")
    val success: Boolean = false,
)
