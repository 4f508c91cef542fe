package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** The transport of the default network. */
enum class NetworkTransport {
    @SerializedName("cellular")
    CELLULAR,

    @SerializedName("wifi")
    WIFI,
}
