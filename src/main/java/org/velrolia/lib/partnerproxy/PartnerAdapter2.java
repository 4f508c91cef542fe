/*
 * Base for a partner integration that PartnerProxy switches on and off. applyState stores the
 * latest setting and calls start or stop only when the running state changes, which is tracked in
 * started. Subclasses supply start and stop, and may override isSupported, shouldRun and
 * onConsentChanged.
 */
package org.velrolia.lib.partnerproxy;

import android.content.Context;

import org.velrolia.lib.ConsentManager2;

public abstract class PartnerAdapter2 extends ConsentManager2.Partner {
    private boolean started = false;

    protected String consentString = "";

    protected abstract void start(Context context);
    protected abstract void stop(Context context);

    protected boolean isSupported(Context context) {
        return false;
    }

    public PartnerAdapter2(String id) {
        super(id);
    }

    /**
     * started flips only after start or stop returns, so a call that throws is retried on the next
     * applyState.
     */
    void applyState(Context context, PartnerState state) {
        consentString = state.settingValue;
        if (shouldRun(state)) {
            try {
                if (!started) {
                    start(context);
                    started = true;
                }
            } catch (Throwable ex) {
            }
        } else {
            if (started) {
                try {
                    stop(context);
                    started = false;
                } catch (Throwable ex) {
                }
            }
        }
    }

    public void onConsentChanged(Context context, boolean consented) {
    }

    /**
     * PartnerProxy puts location permission into consentGranted and the partner's own consent into
     * partnerEnabled; all four must hold to run.
     */
    protected boolean shouldRun(PartnerState state) {
        return state.consentGranted && state.partnerEnabled && state.withinRollout && state.inForeground;
    }
}
