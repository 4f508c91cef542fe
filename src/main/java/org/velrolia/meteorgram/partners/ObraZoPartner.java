/*
 * Adapter for a measurement SDK: start initializes it once and then begins measuring on every
 * call, logging init, success from the SDK callback, or the error with its message; stop ends
 * measuring.
 */
package org.velrolia.meteorgram.partners;

import android.content.Context;

import com.obrazo.sdk.ObraZoSDK;

import java.util.Collections;
import java.util.List;

import org.velrolia.lib.ConsentManager2;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonEventTypes;
import org.velrolia.lib.partnerproxy.PartnerAdapter2;
import org.velrolia.meteorgram.R;

public class ObraZoPartner extends PartnerAdapter2 {
    private boolean initialized;

    public ObraZoPartner() {
        super("obrazo");
    }

    @Override
    public List getItems(Context context) {
        return Collections.singletonList(new ConsentManager2.PartnerInfo(context.getString(R.string.cp_partner_obrazo_name), context.getString(R.string.cp_partner_obrazo_policyUrl)));
    }

    @Override
    protected void start(Context context) {
        Analytics.logEvent(CommonEventTypes.obrazo_init);
        try {
            if (!initialized) {
                ObraZoSDK.init(context, "YOUR_OBRAZO_CLIENT_KEY");
                // Set only after init returns, so an init that throws is retried on the next
                // start.
                initialized = true;
            }
            ObraZoSDK.startMeasuring(context, (unused) -> Analytics.logEvent(CommonEventTypes.obrazo_ok));
        } catch (Exception ex) {
            // String.valueOf keeps a null message from reaching singletonMap, which rejects null
            // values.
            Analytics.logEvent(CommonEventTypes.obrazo_error, MapUtils.singletonMap("message", String.valueOf(ex.getMessage())));
            throw ex;
        }
    }

    @Override
    protected void stop(Context context) {
        ObraZoSDK.stopMeasuring(context);
    }
}
