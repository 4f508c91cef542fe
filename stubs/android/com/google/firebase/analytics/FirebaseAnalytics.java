// Stand-in for com.google.firebase:firebase-analytics's FirebaseAnalytics, which Maven Central does
// not serve: only the members the app calls. It keeps each logged event, in order, so a test can
// read what reached analytics; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** The events logged so far: name and parameters (null when the event had none). */
    public final List<Object[]> loggedEvents = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Object[]{name, params});
    }
}
