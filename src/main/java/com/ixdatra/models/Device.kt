package com.ixdatra.models

import com.google.gson.annotations.SerializedName

data class Device(
    @SerializedName("manufacturer")
    val manufacturer: String,
    @SerializedName("model")
    val model: String,
    @SerializedName("osVersion")
    val osVersion: Int,
    @SerializedName("locale")
    val locale: String,
    @SerializedName("timeZone")
    val timeZone: String,
)
