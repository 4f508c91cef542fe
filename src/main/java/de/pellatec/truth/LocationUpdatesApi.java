package de.pellatec.truth;

import android.app.PendingIntent;

public interface LocationUpdatesApi {
    kotlinx.coroutines.flow.f observeLocationUpdates(EncryptedPayload payload);

    kotlinx.coroutines.V requestLocationUpdates(EncryptedPayload payload, PendingIntent intent, boolean loadCaches);

    kotlinx.coroutines.V removeLocationUpdates(PendingIntent intent);

    /**
     * Time values are in milliseconds, as the parameter names state.
     */
    Object awaitLocation(long timeoutMillis, int priority, long maxAgeMillis, kotlin.coroutines.d continuation);
}
