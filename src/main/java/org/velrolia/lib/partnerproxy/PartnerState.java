/*
 * Snapshot of the inputs PartnerProxy hands to an adapter on each refresh;
 * PartnerAdapter2.shouldRun reads these package-private fields directly.
 */
package org.velrolia.lib.partnerproxy;

public class PartnerState {
    boolean consentGranted;
    boolean partnerEnabled;
    boolean withinRollout;
    /**
     * The partner's string from PartnerProxy.setSetting, empty by default; applyState copies it
     * into consentString.
     */
    String settingValue;
    boolean inForeground;

    public PartnerState(boolean consentGranted, boolean partnerEnabled, boolean withinRollout, String settingValue, boolean inForeground) {
        this.consentGranted = consentGranted;
        this.partnerEnabled = partnerEnabled;
        this.withinRollout = withinRollout;
        this.settingValue = settingValue;
        this.inForeground = inForeground;
    }

    public boolean isPartnerEnabled() {
        return partnerEnabled;
    }

    public boolean isConsentGranted() {
        return consentGranted;
    }

    public boolean isWithinRollout() {
        return withinRollout;
    }
}
