/*
 * Adapts LocationClient to the Google Play services fused location client. Each call forwards to
 * the wrapped client and returns its Task. Update requests first pass through toLocationRequest.
 * It copies the payload's interval, priority, minimum interval, maximum delay and granularity into
 * a LocationRequest builder. It sets a duration and an update count only when the payload has
 * them.
 */
package de.pellatec.truth;

import android.app.PendingIntent;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;

public class FusedLocationClientWrapper implements LocationClient {
    private final FusedLocationProviderClient client;

    @Override
    public com.google.android.gms.tasks.Task requestLocationUpdates(EncryptedPayload request, com.google.android.gms.location.LocationCallback callback, Looper looper) {
        return client.requestLocationUpdates(toLocationRequest(request), callback, looper);
    }

    @Override
    public com.google.android.gms.tasks.Task requestLocationUpdates(EncryptedPayload request, PendingIntent intent) {
        return client.requestLocationUpdates(toLocationRequest(request), intent);
    }

    public LocationRequest toLocationRequest(EncryptedPayload request) {
        try {
            // Lets javac accept the ClassNotFoundException handler below.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // The builder constructor already takes the interval, and setIntervalMillis on the
            // next line sets that same value again.
            com.google.android.gms.location.LocationRequest.Builder builder = new com.google.android.gms.location.LocationRequest.Builder(request.getIntervalMillis());
            builder.setIntervalMillis(request.getIntervalMillis());
            builder.setPriority(request.getPriority());
            builder.setMinUpdateIntervalMillis(request.getMinUpdateIntervalMillis());
            builder.setMaxUpdateDelayMillis(request.getMaxUpdateDelayMillis());
            builder.setGranularity(request.getGranularity());

            // A null duration leaves the builder's default in place; otherwise the Number is read
            // with longValue.
            Number durationMillis = request.getDurationMillis();
            if (durationMillis != null) {
                builder.setDurationMillis(durationMillis.longValue());
            }

            // The update count works the same way but is read with intValue, so a larger Long is
            // narrowed.
            Number maxUpdates = request.getMaxUpdates();
            if (maxUpdates != null) {
                builder.setMaxUpdates(maxUpdates.intValue());
            }

            return builder.build();
        } catch (ClassNotFoundException e) {
            // A ClassNotFoundException is rethrown wrapped in a LocationRequestException.
            throw new LocationRequestException(e);
        }
    }

    @Override
    public com.google.android.gms.tasks.Task removeLocationUpdates(PendingIntent intent) {
        return client.removeLocationUpdates(intent);
    }

    @Override
    public com.google.android.gms.tasks.Task removeLocationUpdates(com.google.android.gms.location.LocationCallback callback) {
        return client.removeLocationUpdates(callback);
    }

    /**
     * The client is held for the wrapper's lifetime, and every update, removal and lookup call
     * goes to this same instance.
     */
    public FusedLocationClientWrapper(FusedLocationProviderClient client) {
        this.client = client;
    }

    @Override
    public com.google.android.gms.tasks.Task getCurrentLocation(int priority, com.google.android.gms.tasks.CancellationToken cancellationToken) {
        return client.getCurrentLocation(priority, cancellationToken);
    }

    @Override
    public com.google.android.gms.tasks.Task getLastLocation() {
        return client.getLastLocation();
    }
}
