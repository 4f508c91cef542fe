package com.obrazo.sdk.workers;

import android.content.Context;
import android.location.Location;

import com.obrazo.sdk.utils.SimUtils;
import com.obrazo.sdk.utils.ThreadPoolProvider;
import com.obrazo.sdk.utils.VoLTEUtils;
import com.obrazo.sdk.utils.location.LocationProvider;
import com.obrazo.sdk.utils.location.LocationProviderConfig;

import java.util.concurrent.Future;

/**
 * Measures SIM, VoLTE and location every MEASURE_INTERVAL_MS while tracking, and once more when
 * the first fix arrives. Each measurement is kept in the SDK's preferences (nothing is sent
 * anywhere) and reported to the event listener.
 */
public final class TrackingManager {

    public interface OnCompleteListener {
        void onComplete();
    }

    private static final String PREFS = "com.obrazo.sdk";
    private static final String KEY_MEASUREMENT = "measurement";
    private static final long MEASURE_INTERVAL_MS = 15 * 60 * 1000L;
    private static final LocationProviderConfig LOCATION_CONFIG = new LocationProviderConfig(
            true, 60_000L, 0f, true, 60_000L, 50f, true, 60_000L, 50f, 30_000L);

    private static volatile OnEventListener eventListener;
    private static LocationProvider locationProvider;
    private static Future<String> measuring;

    public static void init(Context context, String apiKey) {
        // The key would identify the client to a server; no server is known, so it is not kept.
    }

    public static void setEventListener(OnEventListener listener) {
        eventListener = listener;
    }

    /**
     * A LocationProvider does not restart after stopUpdates, so each start after a stop takes a
     * new one.
     */
    public static void startTracking(Context context) {
        final Context appContext = context.getApplicationContext();
        if (locationProvider == null) {
            locationProvider = new LocationProvider(appContext);
        }
        locationProvider.start(LOCATION_CONFIG);
        if (measuring == null) {
            final LocationProvider provider = locationProvider;
            measuring = ThreadPoolProvider.getInstance().submit(() -> measureLoop(appContext, provider));
        }
    }

    public static void stopTracking(Context context) {
        if (locationProvider != null) {
            locationProvider.stopUpdates();
            locationProvider = null;
        }
        if (measuring != null) {
            measuring.cancel(true);
            measuring = null;
        }
    }

    public static void clearUserData(Context context, OnCompleteListener completeListener) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        completeListener.onComplete();
    }

    // Ends when stopTracking interrupts the sleep.
    private static String measureLoop(Context context, LocationProvider provider) throws InterruptedException {
        while (true) {
            final Location location = provider.getLocation();
            final String measurement = "sim=" + SimUtils.getSimSlotNumber(context)
                    + ";operator=" + SimUtils.getSimOperatorName(context)
                    + ";mnc=" + SimUtils.getSimMnc(context)
                    + ";volte=" + VoLTEUtils.isVolteEnabled(context)
                    + ";location=" + (location == null ? "" : location.getLatitude() + "," + location.getLongitude());
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_MEASUREMENT, measurement).apply();
            final OnEventListener listener = eventListener;
            if (listener != null) {
                listener.onEvent(measurement);
            }
            if (location != null) {
                Thread.sleep(MEASURE_INTERVAL_MS);
            } else {
                // No fix yet: measures again as soon as the provider has one.
                for (long waited = 0; waited < MEASURE_INTERVAL_MS && provider.getLocation() == null; waited += 1000) {
                    Thread.sleep(1000);
                }
            }
        }
    }
}
