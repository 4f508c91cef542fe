/*
 * Forwards telephony updates to MobileCollector: each of the four listener callbacks passes its
 * event unchanged to one MobileCollector update method. The class holds no state of its own, and
 * the callbacks run on whatever executor it is registered with.
 */
package sdk.network

import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo

import sdk.network.repository.collectors.mobile.MobileCollector

class MobileTelephonyCallback : TelephonyCallback(),
    TelephonyCallback.SignalStrengthsListener,
    TelephonyCallback.ServiceStateListener,
    TelephonyCallback.DataConnectionStateListener,
    TelephonyCallback.DisplayInfoListener {

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
        MobileCollector.updateSignal(signalStrength)

    }

    override fun onServiceStateChanged(serviceState: ServiceState) {
        MobileCollector.updateSimCardServiceMetadata(serviceState)

    }

    override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
        // Argument order swaps here, because the collector takes networkType before state.
        MobileCollector.updateSimCardNetworkType(networkType, state)
    }

    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        MobileCollector.updateSimCardDisplayInfo(telephonyDisplayInfo)
    }
}
