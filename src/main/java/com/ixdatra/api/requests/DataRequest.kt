/*
 * Gson-serialized request body describing the calling app, device, network, consent state, partner
 * adapters and user identifier; RequestFactory fills it, always setting uidType to "internal" and
 * version to "2.1.0".
 */
package com.ixdatra.api.requests

import com.google.gson.annotations.SerializedName
import com.ixdatra.consent.models.ConsentData
import com.ixdatra.models.Adapter
import com.ixdatra.models.AppModel
import com.ixdatra.models.ConnectionModel
import com.ixdatra.models.Device
import com.ixdatra.models.Extras

/**
 * Consent, extras and uidType may be null, and Gson leaves null fields out of the JSON unless
 * serializeNulls is enabled.
 */
data class DataRequest(
    @SerializedName("adapters")
    val adapters: List<Adapter>,
    @SerializedName("asset")
    val asset: String,
    @SerializedName("client")
    val client: AppModel,
    @SerializedName("consent")
    val consent: ConsentData?,
    @SerializedName("device")
    val device: Device,
    @SerializedName("extras")
    val extras: Extras?,
    @SerializedName("network")
    val network: ConnectionModel,
    @SerializedName("uid")
    val uid: String,
    @SerializedName("uidType")
    val uidType: String?,
    @SerializedName("version")
    val version: String
)
