package com.ixdatra.models.factories

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.ixdatra.extensions.getService
import com.ixdatra.models.ConnectionModel

object ConnectionInfoFactory {
    fun createConnectionInfo(context: Context): ConnectionModel {
        val connectivity = context.getService<ConnectivityManager>(Context.CONNECTIVITY_SERVICE)
        val capabilities = connectivity?.getNetworkCapabilities(connectivity.activeNetwork)
        val type = when {
            capabilities == null -> "none"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "other"
        }
        val operator = context.getService<TelephonyManager>(Context.TELEPHONY_SERVICE)?.networkOperatorName
        return ConnectionModel(type, operator)
    }
}
