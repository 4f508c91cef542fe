/*
 * Gson-serialized error report carrying adapter, client app and device models, an optional asset,
 * the stack trace text and a version string, each under its stated JSON key.
 */
package com.ixdatra.error.models

import com.google.gson.annotations.SerializedName
import com.ixdatra.models.Adapter
import com.ixdatra.models.AppModel
import com.ixdatra.models.Device

data class ErrorRequest internal constructor(
    @SerializedName("adapter")
    val adapter: Adapter,

    @SerializedName("asset")
    val asset: String?,

    @SerializedName("client")
    val client: AppModel,

    @SerializedName("device")
    val device: Device,

    @SerializedName("stackTrace")
    val stackTrace: String,

    @SerializedName("version")
    val version: String,
)
