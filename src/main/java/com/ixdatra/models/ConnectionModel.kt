package com.ixdatra.models

import com.google.gson.annotations.SerializedName

data class ConnectionModel(
    @SerializedName("type")
    val type: String,
    @SerializedName("operator")
    val operator: String?,
)
