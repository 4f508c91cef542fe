package de.pellatec.truth;

import android.content.Context;
import android.location.Location;

/**
 * No-op location provider.
 */
public final class NullProvider implements LocationProvider {
    @Override
    public Object fetchLocation(Location location, kotlin.coroutines.Continuation continuation) {
        return null;
    }

    @Override
    public ConnectionStatus getState() {
        // Always Idle, whatever has happened before.
        return ConnectionStatus.Idle.INSTANCE;
    }

    @Override
    public Object refreshState(Priority priority, ConnectionStatus connectionStatus, kotlin.coroutines.Continuation continuation) {
        return null;
    }

    @Override
    public kotlinx.coroutines.flow.Flow getStateFlow() {
        return kotlinx.coroutines.flow.FlowKt.emptyFlow();
    }

    @Override
    public ConnectionStatus.Connected getCachedState() {
        return LocationProvider.DefaultImpls.getCachedState(this);
    }

    @Override
    public kotlinx.coroutines.flow.Flow observeLocations() {
        return kotlinx.coroutines.flow.FlowKt.emptyFlow();
    }

    @Override
    public ApiRequest createSnapshot(Location location, Level level, ConnectionStatus connectionStatus, LocationEntity locationEntity) {
        // The arguments for location, level and connection state are not used. Both coordinates
        // are Double.MAX_VALUE, the level is High and the code is Idle. Only the postal code and
        // app (the entity's country code) come from the entity, and both are null when the entity is null. The sixth argument
        // is always the empty string.
        int value = Level.High.INSTANCE.getValue();
        int code = ConnectionStatus.Idle.INSTANCE.getCode();
        String postalCode = locationEntity != null ? locationEntity.getPostalCode() : null;
        String app = locationEntity != null ? locationEntity.getCountry() : null;
        return new ApiRequest(Double.MAX_VALUE, Double.MAX_VALUE, value, code, postalCode, "", app);
    }

    @Override
    public Level getStatus() {
        return Level.High.INSTANCE;
    }

    @Override
    public Object startService(Context context, kotlin.coroutines.Continuation continuation) {
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public kotlinx.coroutines.flow.Flow observeUpdates(EncryptedPayload encryptedPayload) {
        return kotlinx.coroutines.flow.FlowKt.emptyFlow();
    }

    @Override
    public kotlinx.coroutines.flow.Flow observeErrors() {
        return kotlinx.coroutines.flow.FlowKt.emptyFlow();
    }

    @Override
    public Object isEligible(Priority priority, kotlin.coroutines.Continuation continuation) {
        return LocationProvider.DefaultImpls.isEligible(this, priority, continuation);
    }

    @Override
    public Object stopService(Context context, kotlin.coroutines.Continuation continuation) {
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public kotlinx.coroutines.flow.Flow observeEvents() {
        return kotlinx.coroutines.flow.FlowKt.emptyFlow();
    }
}
