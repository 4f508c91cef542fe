package com.ixdatra.consent.sfbx.models

import com.google.gson.annotations.SerializedName

/** The SFBX CMP's stored state (`key_state`) as read. */
data class SfbxCachedState(val keyState: String)

data class SfbxConsentResponse(
    @SerializedName("payload")
    val payload: SfbxPayload?,
)

data class SfbxPayload(
    @SerializedName("vendors")
    val vendors: List<SfbxEntry>?,
    @SerializedName("purposes")
    val purposes: List<SfbxPurpose>?,
)

/** A vendor; status 1 is consent. */
data class SfbxEntry(
    @SerializedName("id")
    val id: String?,
    @SerializedName("isEnabled")
    val isEnabled: Boolean,
    @SerializedName("status")
    val status: Int,
)

data class SfbxPurpose(
    @SerializedName("id")
    val id: String?,
    @SerializedName("isEnabled")
    val isEnabled: Boolean,
)
