/*
 * Implements the controller contract with inert behaviour: each lifecycle and location method
 * returns kotlin.Unit at once without suspending. startJob hands back a fresh Job with no parent.
 * The constructor wires a guard that refuses every check and a provider that mostly returns
 * nothing. It also wires a remote API whose three calls each return a Failure carrying an
 * IllegalStateException with the controller's key as its message. Only the key and the default
 * throttle settings carry real values.
 */
package de.pellatec.truth;

import android.location.Location;

public final class DefaultLocationController implements TruthController {
    private final String key;
    private final LocationSink sink = new LocationTimeCache();
    private final ThrottleStorage cache = new NullCache();
    private final GeoApi remote;
    private final ThrottleSettings state;
    private final LocationGuard guard;
    private final LocationProvider provider;

    @Override
    public Object handleLocation(Location location, kotlin.coroutines.Continuation continuation) {
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public Object start(kotlin.coroutines.Continuation continuation) {
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public Object stop(kotlin.coroutines.Continuation continuation) {
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public kotlinx.coroutines.Job startJob(LocationKey key) {
        // Job(null) creates an active job with no parent, so cancelling it affects no other
        // coroutine.
        return kotlinx.coroutines.JobKt.Job(null);
    }

    public final String getKey() {
        return this.key;
    }

    @Override
    public Object initialize(kotlin.coroutines.Continuation continuation) {
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public ThrottleSettings getState() {
        return this.state;
    }

    public DefaultLocationController(String key) {
        this.key = key;
        this.remote = new GeoApi() {
            @Override
            public Object fetchGeo(String geohash, kotlin.coroutines.Continuation continuation) {
                return new LookupResult.Failure(new IllegalStateException(DefaultLocationController.this.getKey()));
            }

            @Override
            public Object submitReport(ApiRequest apiRequest, CustomDns.DnsOptions dnsOptions, kotlin.coroutines.Continuation continuation) {
                return new LookupResult.Failure(new IllegalStateException(DefaultLocationController.this.getKey()));
            }

            @Override
            public Object fetchCurrentGeo(kotlin.coroutines.Continuation continuation) {
                return new LookupResult.Failure(new IllegalStateException(DefaultLocationController.this.getKey()));
            }
        };
        // State is fixed at construction to the companion defaults, and getState returns this same
        // object on every call.
        this.state = ThrottleSettings.Companion.defaults();
        this.guard = new NullGuard();
        this.provider = new NullProvider();
    }
}
