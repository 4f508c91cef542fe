package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** Body of POST v1/records: one page of stored records. */
data class BatchRequest(
    @SerializedName("records") val records: List<DataRecord>,
)
