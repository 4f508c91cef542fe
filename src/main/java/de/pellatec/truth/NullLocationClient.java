package de.pellatec.truth;

import android.app.PendingIntent;
import android.os.Looper;

/**
 * Each method ignores its arguments and returns the Task from
 * com.google.android.gms.tasks.o.e(null). No location service is contacted, and nothing is
 * registered or removed.
 */
public final class NullLocationClient implements LocationClient {
    @Override
    public com.google.android.gms.tasks.l requestLocationUpdates(EncryptedPayload request, com.google.android.gms.location.k callback, Looper looper) {
        return com.google.android.gms.tasks.o.e(null);
    }

    @Override
    public com.google.android.gms.tasks.l requestLocationUpdates(EncryptedPayload request, PendingIntent intent) {
        return com.google.android.gms.tasks.o.e(null);
    }

    @Override
    public com.google.android.gms.tasks.l removeLocationUpdates(PendingIntent intent) {
        return com.google.android.gms.tasks.o.e(null);
    }

    @Override
    public com.google.android.gms.tasks.l removeLocationUpdates(com.google.android.gms.location.k callback) {
        return com.google.android.gms.tasks.o.e(null);
    }

    @Override
    public com.google.android.gms.tasks.l getCurrentLocation(int priority, com.google.android.gms.tasks.a cancellationToken) {
        return com.google.android.gms.tasks.o.e(null);
    }

    @Override
    public com.google.android.gms.tasks.l getLastLocation() {
        return com.google.android.gms.tasks.o.e(null);
    }
}
