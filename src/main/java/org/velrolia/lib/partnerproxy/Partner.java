/*
 * Base for a partner integration that is started and stopped as app conditions change.
 * onContextChanged enables it only when all four conditions hold. A started flag makes start and
 * stop run once per transition.
 */
package org.velrolia.lib.partnerproxy;

import android.content.Context;

import org.velrolia.lib.ConsentManager;

import timber.log.Timber;

public abstract class Partner extends ConsentManager.ConsentPartner {
    private boolean started = false;


    public Partner(String id) {
        super(id);
    }


    protected boolean resolveEnabled(PartnerConditions pc) {
        return pc.locationEnabled && pc.consentGiven && pc.remotelyEnabled && pc.foreground;
    }


    protected abstract void start(Context ctx);


    protected abstract void stop(Context ctx);


    /**
     * Defaults to false; subclasses may override it.
     */
    protected boolean isMyProcess(Context ctx) {
        return false;
    }


    public void propagateConsent(Context ctx, boolean consent) {
    }


    void onContextChanged(Context ctx, PartnerConditions pc) {
        if (resolveEnabled(pc)) {
            if (!started) {
                try {
                    start(ctx);
                    started = true;
                    Timber.i("Partner %s started", id);
                } catch (Throwable e) {
                    Timber.e(e, "Partner %s start failed", id);
                }
            }
        } else {
            if (started) {
                try {
                    stop(ctx);
                    started = false;
                    Timber.i("Partner %s stopped", id);
                } catch (Throwable e) {
                    // started stays true here, so a later call with disabling conditions tries
                    // stop again.
                    Timber.e(e, "Partner %s stop failed", id);
                }
            }
        }
    }
}
