/*
 * Snapshot of the four flags that Partner.resolveEnabled requires to all be true. The fields are
 * package-private, so Partner reads them directly while other packages use the getters.
 */
package org.velrolia.lib.partnerproxy;

public class PartnerConditions {
    boolean locationEnabled;
    boolean consentGiven;
    boolean remotelyEnabled;
    boolean foreground;


    public PartnerConditions(boolean locationEnabled, boolean consentGiven, boolean remotelyEnabled, boolean foreground) {
        this.locationEnabled = locationEnabled;
        this.consentGiven = consentGiven;
        this.remotelyEnabled = remotelyEnabled;
        this.foreground = foreground;
    }


    public boolean isLocationEnabled() {
        return locationEnabled;
    }


    public boolean isConsentGiven() {
        return consentGiven;
    }


    public boolean isRemotelyEnabled() {
        return remotelyEnabled;
    }


    public boolean isForeground() {
        return foreground;
    }
}
