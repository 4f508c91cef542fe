/*
 * Creates a MobileSubscriptionListener, stores it on MobileCollector and registers that same
 * object with its subscription manager. On API 30 and newer, the executor overload delivers
 * callbacks on MobileCollector.mainExecutor.
 */
package sdk.network

import android.os.Build
import sdk.network.repository.collectors.mobile.MobileCollector

object SubscriptionListenerRegistrar {
    
    fun register() {
        MobileCollector.subscriptionListener = MobileSubscriptionListener()
        if (Build.VERSION.SDK_INT >= 30) {
            MobileCollector.subscriptionManager.addOnSubscriptionsChangedListener(
                MobileCollector.mainExecutor,
                MobileCollector.subscriptionListener
            )
        } else {
            @Suppress("DEPRECATION")
            MobileCollector.subscriptionManager.addOnSubscriptionsChangedListener(
                MobileCollector.subscriptionListener
            )
        }
    }
}
