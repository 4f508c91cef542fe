package com.ixdatra.consent.models

import com.google.gson.annotations.SerializedName

/** The consent of one user (uid) for one asset. */
data class ConsentAsset(
    @SerializedName("asset")
    val assetKey: String,
    @SerializedName("consent")
    val consent: ConsentData,
    @SerializedName("uid")
    val uid: String,
)
