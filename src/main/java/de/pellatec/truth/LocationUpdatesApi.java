/*
 * Declares location update operations: a Flow of updates, Deferred registration and removal
 * against a PendingIntent, and a single-location wait bounded by a timeout and a maximum age.
 */
package de.pellatec.truth;

import android.app.PendingIntent;

public interface LocationUpdatesApi {
    kotlinx.coroutines.flow.Flow observeLocationUpdates(EncryptedPayload payload);

    kotlinx.coroutines.Deferred requestLocationUpdates(EncryptedPayload payload, PendingIntent intent, boolean loadCaches);

    kotlinx.coroutines.Deferred removeLocationUpdates(PendingIntent intent);

    Object awaitLocation(long timeoutMillis, int priority, long maxAgeMillis, kotlin.coroutines.Continuation continuation);
}
