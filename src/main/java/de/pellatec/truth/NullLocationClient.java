/*
 * Implements LocationClient with Tasks that are already complete with a null result, so callers
 * awaiting them continue immediately.
 */
package de.pellatec.truth;

import android.app.PendingIntent;
import android.os.Looper;

/**
 * Each method ignores its arguments and returns the Task from
 * com.google.android.gms.tasks.Tasks.forResult(null). No location service is contacted, and nothing is
 * registered or removed.
 */
public final class NullLocationClient implements LocationClient {
    @Override
    public com.google.android.gms.tasks.Task requestLocationUpdates(EncryptedPayload request, com.google.android.gms.location.LocationCallback callback, Looper looper) {
        return com.google.android.gms.tasks.Tasks.forResult(null);
    }

    @Override
    public com.google.android.gms.tasks.Task requestLocationUpdates(EncryptedPayload request, PendingIntent intent) {
        return com.google.android.gms.tasks.Tasks.forResult(null);
    }

    @Override
    public com.google.android.gms.tasks.Task removeLocationUpdates(PendingIntent intent) {
        // Removing a callback or intent that was never registered still succeeds, because nothing
        // is tracked.
        return com.google.android.gms.tasks.Tasks.forResult(null);
    }

    @Override
    public com.google.android.gms.tasks.Task removeLocationUpdates(com.google.android.gms.location.LocationCallback callback) {
        return com.google.android.gms.tasks.Tasks.forResult(null);
    }

    @Override
    public com.google.android.gms.tasks.Task getCurrentLocation(int priority, com.google.android.gms.tasks.CancellationToken cancellationToken) {
        // Both location lookups resolve to null, so a caller reading the Task result must handle a
        // missing location.
        return com.google.android.gms.tasks.Tasks.forResult(null);
    }

    @Override
    public com.google.android.gms.tasks.Task getLastLocation() {
        return com.google.android.gms.tasks.Tasks.forResult(null);
    }
}
