/*
 * Gson-mapped settings with one optional enabled flag, null when absent.
 */
package com.ixdatra.error.models

import com.google.gson.annotations.SerializedName

data class ErrorCollectorConfig internal constructor(
    @SerializedName("enabled")
    val enabled: Boolean? = null,
)
