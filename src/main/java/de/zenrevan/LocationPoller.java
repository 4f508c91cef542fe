package de.zenrevan;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/** Runs a burst of location updates for one provider on its own looper thread */
public final class LocationPoller {

    /**
     * Static, so a burst on either provider keeps the other from starting until it ends.
     */
    private static final String TAG = "NCsysHlpLoc";

    public enum Provider {
        GPS(LocationManager.GPS_PROVIDER),
        NETWORK(LocationManager.NETWORK_PROVIDER)
        ;
        public final String providerName;
        private Provider(String providerName) {
            this.providerName = providerName;
        }
        public boolean isGps() {
            return this == GPS;
        }
        /**
         * Returns a new array on each call, so callers may change it freely.
         */
        public static Provider[] all() {
            return new Provider[] { GPS, NETWORK };
        }
    }

    public final Provider provider;
    public long lastFixTime;
    public Location lastLocation;
    public Looper looper;
    public Thread worker;
    public long deadline;
    public static boolean active;

    private final class ServiceLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(final Location location) {
            Logger.debugFormat(TAG, "Last Loc: %s", location);
            lastLocation = location ;
            lastFixTime = System.currentTimeMillis();
            Logger.debugFormat(TAG, "update %s", provider);
            timeoutIfDue(lastFixTime);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    public LocationPoller(Provider provider) {
        this.provider = provider;
        this.deadline = Long.MAX_VALUE;
    }

    /**
     * Starts nothing while a burst runs, while GPS is asked for during interactive use, when the
     * provider is disabled, or while any poller is active. The deadline counts from now, so the
     * pause uses up part of the timeout: pause 5000 and timeout 60000 leave about 55 s for
     * updates.
     */
    public void scheduleStart(final int pause, final int timeout) {
        if (isWorking() ||
           (provider.isGps() && DeviceServices.isInteractive()) ||
                !DeviceServices.getLocationManager().isProviderEnabled(provider.providerName) ||
                active) {

            return;
        }
        // The checks above run without the lock; the worker test here keeps two callers from both
        // starting a thread.
        synchronized (this) {
            if (worker==null) {
                active = true;
                Logger.debugFormat(TAG, "starting %s", provider);
                deadline = System.currentTimeMillis() + timeout;
                worker = new Thread(TAG) {
                    @Override
                    public void run() {
                        try {

                            Logger.debugFormat(TAG, "waiting %s", provider);

                            FileTools.sleep(pause);

                            // Checked again because the device may have become interactive during
                            // the pause.
                            if (provider.isGps() && DeviceServices.isInteractive())
                                return;

                            all();

                        } finally {
                            // Clears the state even when all() throws, so a later scheduleStart
                            // can run again.
                            worker = null;
                            looper = null;
                            active = false;
                        }
                    }
                };
                worker.start();
            }
        }
    }

    /**
     * Must run on a thread without a looper, since Looper.prepare throws if one exists.
     */
    public final void all() {
        // a looper still running is only stopped
        if (looper!=null) {
            looper.quit();
            return;
        }
        Logger.debugFormat(TAG, "running %s", provider);

        long start = System.currentTimeMillis();

        Looper.prepare();

        final LocationListener listener = new ServiceLocationListener();

        looper = Looper.myLooper();

        // At most one update every 10 s (10*1000 ms) with no minimum distance; callbacks arrive on
        // this thread's looper.
        DeviceServices.getLocationManager().requestLocationUpdates(provider.providerName, 10*1000 , 0, listener) ;

        if (BuildFlags.gpsService && !DeviceServices.isInteractive() && TrackingController.get().wantsGpsService()) {
            MonitorService.startService(MonitorService.ServiceAction.START_GPS_SRV);
        }

        // blocks until the looper is quit
        Looper.loop();

        Logger.debugFormat(TAG, "stopping %s", provider);

        DeviceServices.getLocationManager().removeUpdates(listener);
    }

    public boolean isWorking() {
        return worker!=null;
    }

    public long getLastFixTime() {
        return lastFixTime;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * In this class the deadline is only checked when a fix arrives, so it takes effect on the
     * first fix at or after it. Resetting it makes a second call return false.
     */
    public boolean timeoutIfDue(long now) {
        if (deadline>now) {
            return false;
        }
        stopLooper();
        deadline = Long.MAX_VALUE;
        return true;
    }

    /**
     * Quitting lets Looper.loop in all() return, which then removes the updates. lastFixTime is
     * set to the stop time even when no fix came.
     */
    public void stopLooper() {
        if (looper==null)
            return;
        this.lastFixTime = System.currentTimeMillis();
        looper.quit();
        worker = null;
        looper = null;
        active = false;
    }

}
