package de.pellatec.truth;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

/**
 * The fused location calls FusedLocationSource makes: FusedLocationClientWrapper forwards them to
 * Play services, NullLocationClient answers each with a completed Task.
 */
public interface LocationClient {
    Task<Void> requestLocationUpdates(EncryptedPayload request, LocationCallback callback, Looper looper);

    Task<Void> requestLocationUpdates(EncryptedPayload request, PendingIntent intent);

    Task<Void> removeLocationUpdates(PendingIntent intent);

    Task<Void> removeLocationUpdates(LocationCallback callback);

    Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken);

    Task<Location> getLastLocation();
}
