/*
 * Reacts to each subscription change by asking MobileCollector to refresh its listeners; the
 * callback itself carries no data.
 */
package sdk.network;

import android.telephony.SubscriptionManager;

import sdk.network.repository.collectors.mobile.MobileCollector;

public final class MobileSubscriptionListener extends SubscriptionManager.OnSubscriptionsChangedListener
{
    @Override
    public void onSubscriptionsChanged() {
      MobileCollector.INSTANCE.updateListeners();
    }
}
