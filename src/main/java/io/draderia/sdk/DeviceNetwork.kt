/*
 * Optional network details of the device, serialized by Gson.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

data class DeviceNetwork(
    @SerializedName("connectionType") val connectionType: NetworkTransport? = null,
    @SerializedName("ip") val ip: String? = null,
    @SerializedName("isp") val isp: IspInfo? = null,
    @SerializedName("isVpn") val vpn: Boolean? = null,
) {
    /**
     * Labels vpn by its JSON key isVpn, matching the serialized name.
     */
    override fun toString(): String =
        "DeviceNetwork(connectionType=$connectionType, ip=$ip, isp=$isp, isVpn=$vpn)"
}
