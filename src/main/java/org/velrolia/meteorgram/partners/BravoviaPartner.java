/*
 * Plugs a measurement SDK into the partner framework: it lists the consent entry, forwards consent
 * changes, runs only when the partner is enabled, consented and within rollout, and starts or
 * stops measuring. start initializes once and asynchronously, with initialized and initializing
 * guarding against repeated and overlapping calls; after a successful initialization later starts
 * call the SDK's start directly.
 */
package org.velrolia.meteorgram.partners;

import android.content.Context;

import com.ixdatra.Ixdatra;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import org.velrolia.lib.ConsentManager2;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonEventTypes;
import org.velrolia.lib.partnerproxy.PartnerAdapter2;
import org.velrolia.lib.partnerproxy.PartnerState;
import org.velrolia.meteorgram.R;
import org.velrolia.meteorgram.common.Diagnostics;

public class BravoviaPartner extends PartnerAdapter2 {
    private boolean initialized;
    private boolean initializing;

    public BravoviaPartner() {
        super("bravovia");
    }

    @Override
    public List getItems(Context context) {
        return Arrays.asList(new ConsentManager2.PartnerInfo(context.getString(R.string.cp_partner_umlaut_name), context.getString(R.string.cp_partner_umlaut_policyUrl)));
    }

    @Override
    public void onConsentChanged(Context context, boolean consentGranted) {
        Diagnostics.info("partners", "Bravovia propagating consent given=%s", consentGranted);
        Ixdatra.Consent.set(context, consentGranted);
    }

    @Override
    protected boolean shouldRun(PartnerState state) {
        return state.isPartnerEnabled() && state.isConsentGranted() && state.isWithinRollout();
    }

    @Override
    protected void start(Context context) {
        // Logged on every call, including ones that return early while initialization is pending.
        Analytics.logEvent(CommonEventTypes.bravovia_init);
        try {
            if (!initialized) {
                Diagnostics.info("partners", "Bravovia initialization");
                // A start arriving while the initialization callback is outstanding does nothing
                // more.
                if (initializing) return;
                initializing = true;
                Ixdatra.enableBackgroundLocation(context, false);
                if (consentString != null) {
                    // Splits on commas with surrounding whitespace removed; a name listed twice
                    // makes toUniqueSet throw, which the catch below logs and rethrows.
                    String[] enabledStrings = consentString.split("\\s*,\\s*");
                    Set enabledAdapters = SetUtils.toUniqueSet(enabledStrings);
                    // Each adapter the SDK reports is passed false when it appears in the list and
                    // true otherwise.
                    for (String foundAdapter : Ixdatra.getFoundAdapters()) {
                        if (enabledAdapters.contains(foundAdapter)) {
                            Ixdatra.disableAdapter(context, foundAdapter, false);
                        } else {
                            Ixdatra.disableAdapter(context, foundAdapter, true);
                        }
                    }
                }
                Ixdatra.initialize(context, "YOUR_BRAVOVIA_ASSET_KEY", false, successful -> {
                    if (successful) {
                        Ixdatra.start(context);
                        Analytics.logEvent(CommonEventTypes.bravovia_ok);
                    } else {
                        Diagnostics.info("partners", "Bravovia initialization NOT successful");
                        Analytics.logEvent(CommonEventTypes.bravovia_error);
                    }
                    // A failed initialization leaves initialized false, so the next start tries
                    // again.
                    initialized = successful;
                    initializing = false;
                    return Unit.INSTANCE;
                });
            } else {
                Diagnostics.info("partners", "Bravovia measurement starting");
                Ixdatra.start(context);
                Analytics.logEvent(CommonEventTypes.bravovia_ok);
            }
        } catch (Exception ex) {
            // Clearing the flag lets a later start retry; String.valueOf turns a null message into
            // text because singletonMap rejects null values.
            initializing = false;
            Analytics.logEvent(CommonEventTypes.bravovia_error, MapUtils.singletonMap("message", String.valueOf(ex.getMessage())));
            throw ex;
        }
    }

    @Override
    protected void stop(Context context) {
        Ixdatra.stop(context);
    }
}
