package de.pellatec.truth;

import android.content.Context;
import android.location.Location;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * A source of locations and of the connection state, and the builder of the report for a
 * location (NullProvider provides nothing).
 */
public interface LocationProvider extends StateSource {
    Object fetchLocation(Location location, Continuation continuation);

    Object refreshState(Priority priority, ConnectionStatus connectionStatus, Continuation continuation);

    Flow observeLocations();

    ApiRequest createSnapshot(Location location, Level level, ConnectionStatus connectionStatus, LocationEntity locationEntity);

    Object startService(Context context, Continuation continuation);

    Object stopService(Context context, Continuation continuation);

    Flow observeUpdates(EncryptedPayload encryptedPayload);

    Flow observeErrors();

    Flow observeEvents();

    /** Whether work of this priority may run now. */
    Object isEligible(Priority priority, Continuation continuation);

    /**
     * Default bodies that implementers call explicitly, passing themselves.
     */
    abstract class DefaultImpls {
        public static ConnectionStatus.Connected getCachedState(LocationProvider provider) {
            return StateSource.DefaultImpls.getCachedState(provider);
        }

        /** Work of any priority may run while the provider is connected. */
        public static Object isEligible(LocationProvider provider, Priority priority, Continuation continuation) {
            return provider.getCachedState() != null;
        }
    }
}
