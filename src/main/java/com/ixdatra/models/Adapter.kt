package com.ixdatra.models

import com.google.gson.annotations.SerializedName

data class Adapter(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("version")
    val version: String,
    @SerializedName("initialized")
    val initialized: Boolean,
    @SerializedName("started")
    val started: Boolean,
    @SerializedName("extras")
    val extras: Extras?,
)
