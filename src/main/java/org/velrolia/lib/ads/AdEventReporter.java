/*
 * Base ad listener that reports events as UDP log lines of the form "ADEVENT:tag:id:event:type"
 * followed by a bracketed detail list. The type is DISPL for logInfo and REACT for logEvent.
 */
package org.velrolia.lib.ads;

import java.util.Arrays;

import org.velrolia.lib.UdpLogger;

public abstract class AdEventReporter implements AdManager.AdListener {

    protected String adId;
    protected String adTag;

    public AdEventReporter(String adId, String adTag) {
        this.adId = adId;
        this.adTag = adTag;
    }

    @Override
    public void logInfo(String event) {
        // Resolves to the three-argument overload with an empty details array, so the line ends in
        // ":[]", e.g. "ADEVENT:T:7:open:DISPL:[]".
        logEvent(event, "DISPL");
    }

    @Override
    public void logEvent(String event, Object... details) {
        logEvent(event, "REACT", details);
    }

    @Override
    public void logError(String error, Throwable exception) {

    }

    @Override
    public void onAdsChanged() {
        // nothing happens on base class
    }

    void logEvent(String event, String eventType, Object... details) {
        String detailsStr = details != null ? ":" + Arrays.toString(details) : "";
        UdpLogger.log("ADEVENT:" + adTag + ":" + adId + ":" + event + ":" + eventType + detailsStr);
    }
}
