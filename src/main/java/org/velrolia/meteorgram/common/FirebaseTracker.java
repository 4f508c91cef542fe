/*
 * Process-wide EventSink that forwards analytics events to Firebase Analytics. initialize creates
 * the single instance and ignores later calls, and getInstance throws IllegalStateException until
 * initialize has run.
 */
package org.velrolia.meteorgram.common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.velrolia.lib.analytics.EventSink;

public class FirebaseTracker implements EventSink {
    private static FirebaseTracker instance;

    public static FirebaseTracker getInstance() {
        if(instance == null) {
            throw new IllegalStateException("not initialized");
        }
        return instance;
    }

    public static void initialize(final Context context) {
        if(instance != null) {
            return;
        }
        // Uses the application context, so the singleton does not hold on to an activity.
        instance = new FirebaseTracker(context.getApplicationContext());
    }

    private FirebaseAnalytics firebase;

    private FirebaseTracker(final Context context) {
        this.firebase = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void send(String eventName, Bundle bundle) {
        firebase.logEvent(eventName, bundle);
    }
}
