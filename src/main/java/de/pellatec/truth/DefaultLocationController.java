package de.pellatec.truth;

import android.location.Location;

/**
 * A controller that does no location work. Its lifecycle calls return at once, its remote API
 * always fails, and its guard, provider and cache are the Null implementations.
 */
public final class DefaultLocationController implements TruthController {
    private final String key;
    private final LocationSink sink = new LocationTimeCache(0, 1, null);
    private final ThrottleStorage cache = new NullCache();
    private final GeoApi remote;
    private final ThrottleSettings state;
    private final LocationGuard guard;
    private final LocationProvider provider;

    @Override
    public Object handleLocation(Location location, kotlin.coroutines.d continuation) {
        return kotlin.u.a;
    }

    @Override
    public Object start(kotlin.coroutines.d continuation) {
        return kotlin.u.a;
    }

    @Override
    public Object stop(kotlin.coroutines.d continuation) {
        return kotlin.u.a;
    }

    @Override
    public kotlinx.coroutines.y0 startJob(LocationKey key) {
        return kotlinx.coroutines.B0.b(null, 1, null);
    }

    public final String getKey() {
        return this.key;
    }

    @Override
    public Object initialize(kotlin.coroutines.d continuation) {
        return kotlin.u.a;
    }

    @Override
    public ThrottleSettings getState() {
        return this.state;
    }

    public DefaultLocationController(String str) {
        this.key = str;
        // No request is made: each call returns a Failure wrapping an IllegalStateException whose
        // message is the controller key. The key is read through getKey each time a call runs.
        this.remote = new GeoApi() {
            @Override
            public Object fetchGeo(String str2, kotlin.coroutines.d continuation) {
                return new LookupResult.Failure(new IllegalStateException(DefaultLocationController.this.getKey()));
            }

            @Override
            public Object submitReport(ApiRequest apiRequest, CustomDns.DnsOptions dnsOptions, kotlin.coroutines.d continuation) {
                return new LookupResult.Failure(new IllegalStateException(DefaultLocationController.this.getKey()));
            }

            @Override
            public Object fetchCurrentGeo(kotlin.coroutines.d continuation) {
                return new LookupResult.Failure(new IllegalStateException(DefaultLocationController.this.getKey()));
            }
        };
        // The state is the companion's default ThrottleSettings. The field is final, so it stays
        // the same for the controller's life.
        this.state = ThrottleSettings.Companion.defaults();
        this.guard = new NullGuard();
        this.provider = new NullProvider();
    }
}
