/*
 * Static entry points that forward each call to TrackingManager for setup with an API key,
 * clearing user data with a completion callback, and starting or stopping measurement, plus a
 * version lookup through Utils.
 */
package com.obrazo.sdk;

import android.content.Context;

import com.obrazo.sdk.utils.Utils;
import com.obrazo.sdk.workers.OnEventListener;
import com.obrazo.sdk.workers.TrackingManager;

public class ObraZoSDK {

    public static  void init(final Context context, String apiKey) {
        TrackingManager.init(context, apiKey);
    }

    public static void clearUserData(final Context context, TrackingManager.OnCompleteListener completeListener) {
        TrackingManager.clearUserData(context, completeListener);
    }

    public static void startMeasuring(final Context context, OnEventListener onEventListener) {
        // A null listener skips setEventListener, so this call leaves TrackingManager's current
        // listener untouched, and tracking starts either way.
        if (onEventListener != null) {
            TrackingManager.setEventListener(onEventListener);
        }

        TrackingManager.startTracking(context);
    }

    public static  void stopMeasuring(final Context context) {
        TrackingManager.stopTracking(context);
    }

    public static String version(final Context context) {
        return Utils.sdkVersion(context);
    }
}
