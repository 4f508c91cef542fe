/*
 * Describes one SIM subscription in Gson form; slot index, subscription id and primaryData are
 * always present, while carrier, country, eSim, mcc, mnc and state may be null.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

data class SimInfo(
    @SerializedName("carrier") val carrier: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("eSim") val eSim: Boolean?,
    @SerializedName("mcc") val mcc: String?,
    @SerializedName("mnc") val mnc: String?,
    @SerializedName("primaryData") val primaryData: Boolean,
    @SerializedName("slotIndex") val slotIndex: Int,
    @SerializedName("state") val state: SimServiceStatus?,
    @SerializedName("subscriptionId") val subscriptionId: Int,
)
