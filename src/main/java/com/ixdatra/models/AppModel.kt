package com.ixdatra.models

import com.google.gson.annotations.SerializedName

data class AppModel(
    @SerializedName("packageName")
    val packageName: String,
    @SerializedName("versionName")
    val versionName: String?,
    @SerializedName("versionCode")
    val versionCode: Long?,
)
