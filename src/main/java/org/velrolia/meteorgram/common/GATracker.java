/*
 * Sends analytics events to Firebase Analytics through one process-wide instance, created by
 * initialize with the application context. getInstance throws until that has happened. Typed
 * events are built from the Event and Param enums, whose constant names are used verbatim as event
 * names and bundle keys, so renaming a constant changes what is reported.
 */
package org.velrolia.meteorgram.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;
import org.velrolia.lib.analytics.AnalyticsLogger;

public class GATracker implements AnalyticsLogger {

    private static final MLogger logger = MLog.getInstance(GATracker.class);

    public enum Event {
        app_started,
        navigate,
        // Tutela events
        tutela_ok,
        tutela_disabled,
        tutela_no_consent,
        tutela_error,

        // Quadrant events
        quadrant_ok,
        quadrant_disabled,
        quadrant_no_consent,
        quadrant_no_location_permission,
        quadrant_error,

        // Koala events
        koala_disabled,
        koala_no_consent,
        koala_no_location_permission,
        koala_ok,
        koala_error,

        // consent events
        consent_given,
        consent_rejected
    }

    public enum Param {
        user_time,
        skin_name,
        autocomplete_session,
        screen,
        message
    }

    public enum UserProperty {
        skin_name,
        init_page,
        favorites_count,
        favorites_type
    }

    private static GATracker instance;
    private FirebaseAnalytics firebaseAnalytics;

    public void navigate(String screenName) {
        logEvent(Event.navigate,
                new Pair<Param, Object>(Param.screen, screenName));

    }

    public static void initialize(Context ctx) {
        if (instance != null) {
            return;
        }
        // Only the first call creates the instance; later calls are ignored, even if they pass
        // another context.
        instance = new GATracker(ctx.getApplicationContext());
    }

    public static GATracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("not initialized");
        }
        return instance;
    }

    private GATracker(Context appContext) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
    }

    @Override
    public void logEvent(String key, Bundle bundle) {
        firebaseAnalytics.logEvent(key, bundle);
    }

    /**
     * Long values are stored as longs and every other value as its toString text, so an Integer 3
     * arrives as the string "3"; a null value throws.
     */
    public void logEvent(Event event, Pair<Param, Object>... params) {
        Bundle bundle = new Bundle();
        for (Pair<Param, Object> param : params) {
            if (param.second instanceof Long) {
                bundle.putLong(param.first.name(), (Long) param.second);
            } else {
                bundle.putString(param.first.name(), param.second.toString());
            }
        }
        firebaseAnalytics.logEvent(event.name(), bundle);
        logger.debug(event.name() + ":" + bundle.toString());
    }
}
