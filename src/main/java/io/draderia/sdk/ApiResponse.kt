/*
 * Gson-mapped response envelope with a success flag, optional result payload and optional error.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

internal data class ApiResponse<T>(
    @SerializedName("error") val error: ApiError?,
    @SerializedName("result") val result: T?,
    @SerializedName("success") val success: Boolean,
)
