/*
 * Sends ad displays and reactions as single colon-separated lines through UDPLogger, tagged with
 * the application and client id fixed at construction; ad set changes go only to the local debug
 * log.
 */
package org.velrolia.lib.ads;

import java.util.Arrays;

import org.velrolia.lib.UDPLogger;

import timber.log.Timber;

public class AdLoggingCallback implements AdManager.AdCallback {

    protected String clientId;
    protected String application;

    public AdLoggingCallback(String clientId, String application) {
        this.clientId = clientId;
        this.application = application;
    }

    @Override
    public void adSetChanged() {
        Timber.d("Ads Changed");
    }

    @Override
    public void adDisplayed(String id) {
        Timber.d("Ad displayed: " + id);
        sendUDPEvent(id, "DISPL");
    }

    @Override
    public void adReaction(String id, Object... payload) {
        Timber.d("Reaction to Ad [" + id + "]");
        sendUDPEvent(id, "REACT", payload);
    }

    @Override
    public void error(String message, Throwable e) {

    }

    void sendUDPEvent(String id, String type, Object... payload) {
        // With no varargs the payload is an empty array, not null, so adDisplayed("a7") with
        // application app and clientId c1 sends ADEVENT:app:c1:a7:DISPL:[], and a reaction with
        // payload 3 ends :REACT:[3].
        String pay = "";
        if (payload != null) {
            pay = ":" + Arrays.toString(payload);
        }
        UDPLogger.log("ADEVENT:" + application + ":" + clientId + ":" + id + ":" + type + pay);
    }

}
