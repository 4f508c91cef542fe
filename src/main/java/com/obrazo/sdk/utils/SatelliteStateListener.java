/*
 * Mirrors the device's satellite enabled state into a SatelliteSupport object on BAKLAVA (API 36)
 * and later. start registers a callback with SatelliteManager only when SatelliteSupport reports
 * satellite support and a phone-state permission is granted. stop unregisters that callback.
 * Callbacks run on the main executor, so setIsSatelliteEnabled is called on the main thread. On
 * older releases both start and stop return at once.
 */
package com.obrazo.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.satellite.SatelliteManager;
import android.telephony.satellite.SatelliteStateChangeListener;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

/**
 * Observes satellite enabled/disabled state through the
 * {@link SatelliteStateChangeListener} callback.
 */
@SuppressLint("MissingPermission")
public final class SatelliteStateListener {

    private final Context context;
    private final SatelliteSupport satelliteSupport;

    /**
     * Both fields are set by a successful start and cleared by stop; stop does nothing while
     * either one is null.
     */
    private SatelliteManager satelliteManager;
    private SatelliteStateChangeListener listener;

    public SatelliteStateListener(Context context, SatelliteSupport satelliteSupport) {
        // Keeps the application context, so this object can outlive an Activity without holding on
        // to it.
        this.context = context.getApplicationContext();
        this.satelliteSupport = satelliteSupport;
    }

    /**
     * Either permission is enough: READ_BASIC_PHONE_STATE or the broader READ_PHONE_STATE.
     */
    private boolean hasPhoneStatePermission() {
        final int readBasicPhoneState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_BASIC_PHONE_STATE);
        final int readPhoneState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        return (readBasicPhoneState == PackageManager.PERMISSION_GRANTED)
                || (readPhoneState == PackageManager.PERMISSION_GRANTED);
    }

    public void start() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.BAKLAVA) {
            return;
        }
        if (satelliteSupport.getIsSatelliteSupported() && hasPhoneStatePermission()) {
            satelliteManager =
                    (SatelliteManager) ContextCompat.getSystemService(context, SatelliteManager.class);
            if (satelliteManager != null) {
                final Executor executor = ContextCompat.getMainExecutor(context);
                listener = new StateChangeListenerImpl();
                try {
                    satelliteManager.registerStateChangeListener(executor, listener);
                } catch (SecurityException exception) {
                    // A refused registration leaves listener null, so stop will not try to
                    // unregister it, although satelliteManager stays set.
                    listener = null;
                }
            }
        }
    }

    public void stop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.BAKLAVA) {
            return;
        }
        if (satelliteManager != null && listener != null) {
            try {
                satelliteManager.unregisterStateChangeListener(listener);
            } catch (SecurityException exception) {
                TimberUtils.logException(exception);
            } finally {
                // Cleared in finally, so a failed unregister still resets state and a later start
                // registers afresh.
                listener = null;
                satelliteManager = null;
            }
        }
    }

    /**
     * Forwards each enabled-state change straight to SatelliteSupport.
     */
    private final class StateChangeListenerImpl implements SatelliteStateChangeListener {
        @Override
        public void onEnabledStateChanged(boolean enabled) {
            satelliteSupport.setIsSatelliteEnabled(enabled);
        }
    }
}
