/*
 * Adapter that lets a partner framework start and stop the shared event service under the id
 * "eventapi". Starting initializes the service and sends one APP_OPEN event, with analytics logged
 * before and after; stopping switches the service off. It runs only when consent is granted and
 * the device is within the rollout, and it contributes no consent items.
 */
package org.velrolia.events;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.velrolia.lib.ConsentManager2;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonParams;
import org.velrolia.lib.partnerproxy.PartnerAdapter2;
import org.velrolia.lib.partnerproxy.PartnerState;

public class EventApi extends PartnerAdapter2 {
    public static final String ID = "eventapi";

    public EventApi() {
        super(ID);
    }

    @Override
    protected void stop(Context context) {
        EventService.stop();
    }

    @Override
    protected void start(Context context) {
        Analytics.logEvent(EventApiAnalyticsEvents.eventapi_init);
        try {
            // init must come first, otherwise getInstance returns the no-op service and APP_OPEN
            // is dropped.
            EventService.init(context);
            EventService.getInstance().sendEvent(CommonEvents.APP_OPEN, null);
            Analytics.logEvent(EventApiAnalyticsEvents.eventapi_init_ok);
        } catch (Throwable e) {
            Analytics.logEvent(EventApiAnalyticsEvents.eventapi_init_error, CommonParams.message,
                    e.getMessage());
            // Rethrown after logging, so the caller still sees the failure.
            throw e;
        }
    }

    @Override
    protected boolean shouldRun(PartnerState state) {
        return state.isConsentGranted() && state.isWithinRollout();
    }

    @Override
    public List<ConsentManager2.PartnerInfo> getItems(Context context) {
        return Collections.emptyList();
    }
}
