package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** The error part of an ApiResponse envelope. */
data class ApiError(
    @SerializedName("code") val code: Int? = null,
    @SerializedName("message") val message: String? = null,
)
