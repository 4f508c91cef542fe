package de.zenrevan;

import de.sellemex.data.impl.DeviceConstants;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The sampling job of a geofence. startSampling: inside a zone (with background location),
 * a GEOFENCE_SAMPLE every geofenceSamplesDelay ms, geofenceNumOfSamples times. startEntryMonitor:
 * near a zone without background location, a LOCATION sample every geofenceSamplesDelay ms for the
 * given time, so each new fix is checked against the zone. One job at a time.
 */
public final class GeofenceController {

    private static final String TAG = "NCsysStateDevGeofence";

    public static final GeofenceController INSTANCE = new GeofenceController();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> job;

    private GeofenceController() {
    }

    public synchronized boolean isJobRunning() {
        return job != null && !job.isDone();
    }

    public synchronized void startSampling() {
        if (!TrackingController.isInitialized()) {
            return;
        }
        final long delay = Math.max(1000L, TrackingController.get().getGeofenceSamplesDelay());
        final int samples = TrackingController.get().getGeofenceNumOfSamples();
        schedule(DeviceConstants.TaskTrigger.GEOFENCE_SAMPLE, delay, samples);
    }

    public synchronized void startEntryMonitor(long durationMs) {
        if (!TrackingController.isInitialized()) {
            return;
        }
        final long delay = Math.max(1000L, TrackingController.get().getGeofenceSamplesDelay());
        schedule(DeviceConstants.TaskTrigger.LOCATION, delay, (int) Math.max(1L, durationMs / delay));
    }

    public synchronized void stopSampling() {
        if (job != null) {
            job.cancel(false);
            job = null;
        }
    }

    private void schedule(final DeviceConstants.TaskTrigger trigger, long delay, final int count) {
        stopSampling();
        Logger.debugFormat(TAG, "%s: %d samples every %d ms", trigger, count, delay);
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        job = self[0] = executor.scheduleWithFixedDelay(new Runnable() {
            private int done;

            @Override
            public void run() {
                TrackingController.get().trigger(-1L, trigger);
                if (++done >= count) {
                    finish(self[0]);
                }
            }
        }, delay, delay, TimeUnit.MILLISECONDS);
    }

    /** Ends a job that took all its samples, unless a newer job replaced it. */
    private synchronized void finish(ScheduledFuture<?> finished) {
        if (finished != null) {
            finished.cancel(false);
        }
        if (job == finished) {
            job = null;
        }
    }
}
