/*
 * Adapts the Tutela data-collection SDK to the partner proxy. start initializes the SDK once per
 * adapter instance, then begins collection, logging analytics events for the attempt and for
 * success or failure. stop halts collection, and getItems supplies the partner's name and policy
 * URL for consent listings.
 */
package org.velrolia.meteorgram.partners;

import android.content.Context;

import com.tutelatechnologies.sdk.framework.TUException;
import com.tutelatechnologies.sdk.framework.TutelaSDKFactory;

import java.util.Collections;
import java.util.List;

import org.velrolia.lib.ConsentManager2;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonEventTypes;
import org.velrolia.lib.partnerproxy.PartnerAdapter2;
import org.velrolia.meteorgram.R;

import timber.log.Timber;

public class Tutela extends PartnerAdapter2 {
    public static final String ID = "tutela";

    /**
     * Set only after initialize returns without throwing, so a failed initialization is retried on
     * the next start.
     */
    private boolean initialized = false;

    public Tutela() {
        super(ID);
    }

    private void initializeTutelaProcess(Context context) throws Exception {
        if (initialized)
            return;
        //init Tutela SDK
        TutelaSDKFactory.getTheSDK().initialize(context, "YOUR_TUTELA_API_KEY");
        initialized = true;
    }

    @Override
    protected void stop(Context context) {
        try {
            TutelaSDKFactory.getTheSDK().stopDataCollection(context);
        } catch (TUException e) {
            // Stop failures are logged and swallowed, so callers never see them.
            Timber.e(e, "error when stopping Tutela");
        }
    }

    @Override
    protected void start(Context context) {
        Timber.d("starting Tutela!");
        Analytics.logEvent(CommonEventTypes.tutela_init);
        try {
            initializeTutelaProcess(context);
            TutelaSDKFactory.getTheSDK().startDataCollection(context);
            Timber.d("Tutela started!");
            Analytics.logEvent(CommonEventTypes.tutela_ok);
        } catch (Exception e) {
            Timber.e(e, "Error initializing Tutela");
            Analytics.logEvent(CommonEventTypes.tutela_error);
        }
    }

    @Override
    public List<ConsentManager2.PartnerInfo> getItems(Context context) {
        return Collections.singletonList(new ConsentManager2.PartnerInfo(
                context.getString(R.string.cp_partner_tutela_name),
                context.getString(R.string.cp_partner_tutela_policyUrl)));
    }
}
