/*
 * Turns each subscription change callback into a notifyConnectivityChanged call on the shared
 * ConnectivityCollector instance.
 */
package sdk.network;

import android.telephony.SubscriptionManager;

import sdk.network.repository.collectors.connectivity.ConnectivityCollector;

public final class SubscriptionChangeListener extends SubscriptionManager.OnSubscriptionsChangedListener
{
    @Override
    public void onSubscriptionsChanged() {
        ConnectivityCollector.INSTANCE.notifyConnectivityChanged();
    }
}
