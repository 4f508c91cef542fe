/*
 * Singleton that decides which partner integrations run. init builds it once from the adapters,
 * and each adapter starts with priority 0 and an empty setting until setPriority and setSetting
 * change them. A random bucket kept per install gates rollout. Foreground and background changes
 * rerun refreshPartners, which builds a PartnerState for each adapter and lets the adapter start
 * or stop itself.
 */
package org.velrolia.lib.partnerproxy;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.velrolia.lib.ConsentManager2;
import org.velrolia.lib.ForegroundObserver;
import org.velrolia.lib.LocationPermissions;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonEventTypes;
import org.velrolia.lib.analytics.CommonParams;

public class PartnerProxy implements ForegroundObserver.Listener {
    /**
     * getInstance returns null until init has run.
     */
    private static PartnerProxy instance;
    private Context context;
    private PartnerAdapter2[] partners;
    private Map<String, Integer> priorities;
    /**
     * Starts false, so no partner runs before the first onForeground or enterForeground.
     */
    private boolean inForeground;
    private Map<String, String> settings;
    /**
     * Install-wide bucket in 0..99 from loadMagicNumber.
     */
    private int magicNumber;

    private PartnerProxy(Context context, PartnerAdapter2[] partners) {
        this.context = context;
        this.partners = partners;
        priorities = new HashMap<String, Integer>();
        settings = new HashMap<String, String>();

        for (ConsentManager2.Partner partner : partners) {
            priorities.put(partner.id, 0);
            settings.put(partner.id, "");
        }

        magicNumber = loadMagicNumber(context);

        ForegroundObserver.register(this);
    }

    public static PartnerProxy getInstance() {
        return PartnerProxy.instance;
    }

    // Random bucket 0..99 kept per install, compared against partner priorities for rollout
    private int loadMagicNumber(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("partnerproxy", Context.MODE_PRIVATE);

        // -1 marks a missing value, so a bucket is drawn only once and then reused after restarts.
        int bucket = prefs.getInt("magicNumber", -1);
        if (bucket < 0) {
            Random r = new Random();
            bucket = r.nextInt(100);

            prefs.edit().putInt("magicNumber", bucket).apply();
        }
        return bucket;
    }

    /**
     * Only the first call builds the instance; later calls are ignored, even if they pass other
     * adapters.
     */
    public static void init(Context context, PartnerAdapter2... partners) {
        if (PartnerProxy.instance == null) {
            PartnerProxy.instance = new PartnerProxy(context, partners);
        }
    }

    /**
     * Clamps priority to 0..100, then compares it with the bucket. With bucket 29, priority 30 is
     * in rollout and 29 is not; 0 is never in, and 100 always is.
     */
    private boolean isWithinRollout(Integer priority) {
        if (priority == null || priority < 0) {
            priority = 0;
        } else {
            if (priority > 100) {
                priority = 100;
            }
        }
        return priority > magicNumber;
    }

    @Override
    public void onForeground() {
        enterForeground();
    }

    public void enterForeground() {
        inForeground = true;
        refreshPartners();
    }

    @Override
    public void onBackground() {
        enterBackground();
    }

    public void enterBackground() {
        inForeground = false;
        refreshPartners();
    }

    public List getEnabledPartners() {
        List enabledPartners = new ArrayList();
        for (PartnerAdapter2 adapter2 : partners) {
            if (isWithinRollout(priorities.get(adapter2.id))) {
                enabledPartners.add(adapter2);
            }
        }
        return enabledPartners;
    }

    /**
     * In array order, finds the first in-rollout partner whose isSupported is true and only logs
     * partner_process with its id; it does not start that partner. The base isSupported returns
     * false.
     */
    public boolean activateFirstPartner() {
        for (PartnerAdapter2 partner : partners) {
            if (isWithinRollout(priorities.get(partner.id))) {
                boolean supported = partner.isSupported(context);
                if (supported) {
                    Analytics.logEvent(CommonEventTypes.partner_process, CommonParams.from, partner.id);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The new value reaches the adapter on the next refreshPartners.
     */
    public void setSetting(String partnerId, String value) {
        if (partnerId == null || !priorities.containsKey(partnerId)) {
            throw new IllegalArgumentException("Unknown partner " + partnerId);
        }
        if (value == null)
            value = "";
        this.settings.put(partnerId, value);
    }

    /**
     * Values are clamped to 0..100 and take effect on the next refreshPartners.
     */
    public void setPriority(String partnerId, Integer priority) {
        if (partnerId == null || !priorities.containsKey(partnerId)) {
            throw new IllegalArgumentException("Unknown partner " + partnerId);
        }
        if (priority == null)
            priority = 0;
        if (priority > 100)
            priority = 100;
        if (priority < 0)
            priority = 0;

        this.priorities.put(partnerId, priority);
    }

    /**
     * Does nothing before init; only adapters whose id is in partnerIds are told.
     */
    public static void notifyPartners(Set<String> partnerIds, boolean consentGranted) {
        if (instance != null && instance.partners != null) {
            for (PartnerAdapter2 partner : instance.partners) {
                if (partnerIds.contains(partner.id))
                    partner.onConsentChanged(instance.context, consentGranted);
            }
        }
    }

    public void refreshPartners() {
        boolean hasLocationConsent = LocationPermissions.hasLocationPermission(context);

        for (PartnerAdapter2 partner : partners) {
            // Each adapter gets its own try, so one failing adapter does not stop the rest from
            // being updated.
            try {

                boolean partnerConsent = ConsentManager2.getInstance().isGranted(partner.id);
                PartnerState state = new PartnerState(hasLocationConsent, partnerConsent, isWithinRollout(priorities.get(partner.id)), settings.get(partner.id), inForeground);
                partner.applyState(context, state);

            } catch (Exception ex) {

            }
        }

    }
}
