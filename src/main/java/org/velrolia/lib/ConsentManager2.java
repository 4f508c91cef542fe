/*
 * Tracks which consent partners the user has granted, persists those ids as one comma-joined
 * string in private SharedPreferences, and decides whether the consent form is due. One instance
 * is created by init and fetched through getInstance. setPartners supplies the partner list and
 * display interval and emits on a BehaviorSubject that whenConsentGiven completes on.
 * computeConsentStatus combines the partner list, the granted set and the last display time into a
 * ConsentStatus for the UI. updateGrants changes the granted set, saves it, logs an analytics
 * event and notifies partners through PartnerProxy.
 */
package org.velrolia.lib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonEventTypes;
import org.velrolia.lib.partnerproxy.PartnerProxy;

public class ConsentManager2 {
    private static ConsentManager2 instance;
    private final SharedPreferences prefs;
    /**
     * Ids the user has granted; loaded from prefs in the constructor and changed by updateGrants
     * and migrateLegacyConsent. It is never filtered against the partner list, so it can hold ids
     * of partners no longer registered.
     */
    private final Set<String> grantedPartnerIds;
    /**
     * Seconds between consent form showings. Until setPartners replaces it, a form once shown
     * stays not due for 999999 s, about 11.6 days.
     */
    private int displayIntervalSeconds = 999999;
    /**
     * Empty until setPartners runs, so every partner-based result is empty before then.
     */
    private List<Partner> partners = Collections.emptyList();
    /**
     * Gets TRUE on each setPartners; as a BehaviorSubject it replays the latest value to new
     * subscribers, so whenConsentGiven completes at once if partners were already set.
     */
    private final io.reactivex.subjects.BehaviorSubject<Boolean> partnerChanges = io.reactivex.subjects.BehaviorSubject.create();

    /**
     * Builds a fresh set on each call, so callers may change it; duplicate partner ids collapse to
     * one.
     */
    private Set<String> partnerIds() {
        final Set<String> ids = new HashSet<>();
        for (Partner p : partners) ids.add(p.id);
        return ids;
    }

    /**
     * init must run first. Calling it again replaces the instance and reloads grants.
     */
    public static ConsentManager2 getInstance() {
        if (instance == null) throw new IllegalStateException("init() was not called");
        return instance;
    }

    /**
     * Builds a new manager that rereads granted ids from prefs; the old instance, its partner list
     * and its subject are dropped.
     */
    public static void init(Application application) {
        instance = new ConsentManager2(application);
    }

    private ConsentManager2(Application application) {
        prefs = application.getSharedPreferences("ConsentManager", Context.MODE_PRIVATE);
        // An empty default means no grants are stored yet.
        final String grantedIds = prefs.getString("grantedPartnerIds", "");
        grantedPartnerIds = new HashSet<>();
        // Trimming first makes a blank value give an empty set instead of one empty id. Only the
        // whole string is trimmed: "a, b" loads as "a" and " b".
        if (!grantedIds.trim().isEmpty()) grantedPartnerIds.addAll(Arrays.asList(grantedIds.trim().split(",")));
    }

    private void saveGrantedIds() {
        // Writes the comma-joined form the constructor splits, so an id holding a comma would load
        // back as two ids.
        prefs.edit().putString("grantedPartnerIds", String.join(",", grantedPartnerIds)).apply();
    }

    /**
     * Registers the partners and the consent form display interval in seconds.
     */
    public void setPartners(int displayIntervalSeconds, List<Partner> partners) {
        this.displayIntervalSeconds = displayIntervalSeconds;
        this.partners = partners;
        // Emits only after both fields are set, so subscribers reacting to it see the new
        // partners.
        this.partnerChanges.onNext(Boolean.TRUE);
    }
    //displays affect own timer:

    public void markConsentDisplayed() {
        // Wall-clock millis read by isConsentFormDue; each display restarts the interval.
        prefs.edit().putLong("consentFormLastDisplayed", new Date().getTime()).apply();
        Analytics.logEvent(CommonEventTypes.consent_dialog_displayed);
    }

    // UI

    public List<PartnerInfo> getPartnerInfos(Context context) {
        final List<PartnerInfo> out = new ArrayList<>();
        // A partner may add several items; all are merged and sorted by title, so output order
        // doesn't follow the partner order.
        for (Partner partner : partners) out.addAll(partner.getItems(context));
        // compareTo is called on each title, so a null title throws.
        Collections.sort(out, (l,r) -> l.title.compareTo(r.title));
        return out;
    }

    // Status of whole consent manager instance.
    public ConsentStatus getConsentStatus(Context context) {
        return computeConsentStatus(context, ConsentMode.NORMAL);
    }

    /**
     * askPartnerIds is the current partner ids minus granted ids. Example: partners {a,b,c},
     * granted {b,x} gives askPartnerIds {a,c}, and notGrantedInfos holds the items of a and c.
     */
    public ConsentStatus computeConsentStatus(Context context, ConsentMode mode) {
        final List<PartnerInfo> notGrantedInfos = getPendingPartners(context);
        final Set<String> askPartnerIds = new HashSet<>(partnerIds());
        askPartnerIds.removeAll(grantedPartnerIds);
        if (mode == ConsentMode.FORCE_ALL_PARTNERS) {
            // Ignores grants and the timer: consent is always needed, every partner is listed, and
            // onlySomePartnersNeeded is false, so the activity's buttons go through
            // grantAllPartners.
            return new ConsentStatus(true, false, true, getPartnerInfos(context), partnerIds(), grantedPartnerIds, askPartnerIds);
        } else {
            // Consent is needed when any current partner lacks a grant; onlySomePartnersNeeded is
            // true once any grant exists; FORCE skips only the timer. The live granted set is
            // passed, not a copy, so later updateGrants calls show through this status.
            return new ConsentStatus(!askPartnerIds.isEmpty(), !grantedPartnerIds.isEmpty(), mode == ConsentMode.FORCE || isConsentFormDue(), notGrantedInfos, askPartnerIds, grantedPartnerIds, askPartnerIds);
        }
    }


    /**
     * @return list of partners which are not granted yet
     */
    public List<PartnerInfo> getPendingPartners(Context context) {
        final List<PartnerInfo> infos = new ArrayList<>();
        for (Partner partner : partners) {
            if (!grantedPartnerIds.contains(partner.id)) {
                infos.addAll(partner.getItems(context));
            }
        }
        // Same title order as getPartnerInfos, with the same non-null title rule.
        Collections.sort(infos, (l, r) -> l.title.compareTo(r.title));
        return infos;
    }

    public boolean isGranted(String partnerId) {
        return grantedPartnerIds.contains(partnerId);
    }

    public boolean isConsentFormDue() {
        // A form never shown reads 0, so it is due at once.
        long lastDisplayed = prefs.getLong("consentFormLastDisplayed", 0);
        // Example: interval 86400 s, last shown 90000000 ms ago: 90000000 > 86400000, so it is
        // due. The 1000L factor keeps the product in long.
        return (System.currentTimeMillis() - lastDisplayed) > displayIntervalSeconds * 1000L;
    }

    /**
     * special migration method to support previous consent systems.
     * @param legacyGrants map of consent versions to granted partner ids
     */
    public void migrateLegacyConsent(Map<Integer, Set<String>> legacyGrants) {
        // Nothing happens unless the legacy consentGiven flag is set.
        boolean consentGiven = prefs.getBoolean("consentGiven", false);
        int consentVersion = prefs.getInt("consentVersion", 0);
        if (consentGiven) {
            // Merges grants for every version from 0 up to and including the stored one, skipping
            // absent keys. Example: stored version 2 with map {1:{a}, 3:{b}} adds only a.
            for (int v = 0; v <= consentVersion; v++) {
                Set<String> grants = legacyGrants.get(v);
                if (grants != null) {
                    grantedPartnerIds.addAll(grants);
                }
            }
            // Saves the merged ids and drops the legacy keys in one edit, so a second call finds
            // the flag false and does nothing. Unlike updateGrants, it neither logs nor notifies
            // partners.
            prefs.edit()
                    .putString("grantedPartnerIds", String.join(",", grantedPartnerIds))
                    .remove("consentGiven")
                    .remove("consentVersion")
                    .apply();
        }
    }

    /**
     * Marks the listed partners as granted (or revoked) as a group, logs a single
     * {@code consent_given}/{@code consent_rejected} event and notifies the partners
     * via {@link PartnerProxy}.
     */
    public void updateGrants(Set<String> partnerIds, boolean granted) {
        // Revoking an id that was never granted changes nothing; the set is saved once after the
        // loop.
        for (String id : partnerIds) {
            if (granted) grantedPartnerIds.add(id);
            else grantedPartnerIds.remove(id);
        }
        saveGrantedIds();

        // One event per call however many ids changed, even for an empty set.
        Analytics.logEvent(granted
                ? CommonEventTypes.consent_given
                : CommonEventTypes.consent_rejected);
        // Partners receive every id passed in, not only those whose state changed.
        PartnerProxy.notifyPartners(partnerIds, granted);
    }

    public void grantAllPartners(boolean granted) {
        // Covers current partners only; revoking leaves grants of partners no longer registered in
        // place.
        updateGrants(partnerIds(), granted);
    }

    // flow
    public Completable whenConsentGiven() {
        // Completes on the first TRUE from setPartners, at once if that already happened;
        // updateGrants does not affect it.
        return partnerChanges.filter(changed -> changed)
                .firstElement()
                .ignoreElement();
    }
    // UI

    public static class PartnerInfo {
        /**
         * title is the sort key in getPartnerInfos and getPendingPartners, so it must be non-null.
         */
        public final String title, description;

        public PartnerInfo(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    /**
     * a partner may admit more than one partner info item to put on consent screen
     */
    public static abstract class Partner {

        /**
         * Matched against the stored granted ids; it must not contain a comma, since grants are
         * saved comma-joined.
         */
        public final String id;

        /**
         * @param id unique identifier
         */
        public Partner(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }

        /**
         * @return list of records to display on Consent screen related to this partner.
         */
        public abstract List<ConsentManager2.PartnerInfo> getItems(Context context);
    }
    /**
     * NORMAL uses grants and the timer; FORCE skips only the timer; FORCE_ALL_PARTNERS asks for
     * every partner.
     */
    public enum ConsentMode { NORMAL, FORCE, FORCE_ALL_PARTNERS}

    public static class ConsentStatus {
        /**
         * True when some current partner lacks a grant, and always under FORCE_ALL_PARTNERS.
         */
        public final boolean consentNeeded;
        /**
         * True once any grant exists (false under FORCE_ALL_PARTNERS); the activity then acts on
         * notGrantedPartnerIds instead of all partners.
         */
        public final boolean onlySomePartnersNeeded;
        /**
         * True when the display interval has passed or the mode is FORCE or FORCE_ALL_PARTNERS.
         */
        public final boolean timeIsRight;
        /**
         * Display items of pending partners, or of all partners under FORCE_ALL_PARTNERS.
         */
        public final List<PartnerInfo> askPartners;
        /**
         * In NORMAL and FORCE this is the same set object as notGrantedPartnerIds.
         */
        public final Set<String> askPartnerIds;
        public final Set<String> grantedPartnerIds;
        public final Set<String> notGrantedPartnerIds;

        public ConsentStatus(boolean consentIsNeeded, boolean onlySomePartnersAreNeeded, boolean timeIsRight, List<PartnerInfo> askPartners, Set<String> askPartnerIds, Set<String> grantedPartnerIds, Set<String> notGrantedPartnerIds) {
            this.consentNeeded = consentIsNeeded;
            this.onlySomePartnersNeeded = onlySomePartnersAreNeeded;
            this.timeIsRight = timeIsRight;
            this.askPartners = askPartners;
            this.askPartnerIds = askPartnerIds;
            this.grantedPartnerIds = grantedPartnerIds;
            this.notGrantedPartnerIds = notGrantedPartnerIds;
        }

        /**
         * Both must hold: missing grants alone or a due timer alone is not enough.
         */
        public boolean shouldShowConsent() {
            return consentNeeded && timeIsRight;
        }

        @Override
        public String toString() {
            return "ConsentStatus{" +
                    "consentIsNeeded=" + consentNeeded +
                    ", onlySomePartnersAreNeeded=" + onlySomePartnersNeeded +
                    ", timeIsRight=" + timeIsRight +
                    ", askPartners=" + askPartners +
                    ", askPartnerIds=" + askPartnerIds +
                    ", grantedPartnerIds=" + grantedPartnerIds +
                    ", notGrantedPartnerIds=" + notGrantedPartnerIds +
                    '}';
        }
    }

}
