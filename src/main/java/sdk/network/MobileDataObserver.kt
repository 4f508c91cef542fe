package sdk.network

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import sdk.network.repository.collectors.mobile.MobileCollector

/**
 * Watches the "mobile_data" setting: a toggle refreshes the SIM card's network type and data
 * state.
 */
class MobileDataObserver(private val context: Context, handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        MobileCollector.getInstance(context).updateSimCardNetworkType(0, 0)
    }
}
