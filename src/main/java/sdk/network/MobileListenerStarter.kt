package sdk.network

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import sdk.network.repository.collectors.mobile.MobileCollector

/**
 * Below API 31: registers a MobileStateListener (built on the calling, main, thread) for signal,
 * data connection, cell and service state changes, and keeps it for unregistering.
 */
@Suppress("DEPRECATION")
class MobileListenerStarter(telephonyManager: TelephonyManager) {
    init {
        val listener = MobileStateListener()
        telephonyManager.listen(
            listener,
            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS or PhoneStateListener.LISTEN_DATA_CONNECTION_STATE or
                PhoneStateListener.LISTEN_CELL_INFO or PhoneStateListener.LISTEN_SERVICE_STATE
        )
        MobileCollector.activeListeners = listener
    }
}
