/*
 * Finds the device's position through a chain of sources: a fix cached in this class's own
 * SharedPreferences, the platform's last-known fix, then live updates from Google Play services'
 * fused client or the platform LocationManager; an IP-based lookup is offered separately. Fixes
 * are checked against a latitude/longitude rectangle and an age limit, and live fixes are written
 * back to the cache, so the next getLocation call can answer from storage. initialize must be
 * called once, with a Context and ForecastRepository, before getInstance. Background updates go to
 * the widget receiver as a broadcast PendingIntent rather than to a callback.
 */
package org.velrolia.meteorgram;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.velrolia.events.CommonEvents;
import org.velrolia.events.EventDispatcher;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;
import org.velrolia.meteorgram.loader.ForecastRepository;
import org.velrolia.meteorgram.widget.AladinWidgetReceiver;

public class LocationService {
    public static final LonLatPoint PRAGUE_CENTER = new LonLatPoint(14.4378005, 50.0755381);
    /**
     * Rectangle used by both bounds checks: latitude 48.5 to 51.098 and longitude 12.0 to 18.995,
     * edges included. PRAGUE_CENTER (lat 50.0755, lon 14.4378) lies inside it.
     */
    public static final LonLatPoint BOUNDS_SOUTH_WEST = new LonLatPoint(12.0, 48.5);
    public static final LonLatPoint BOUNDS_NORTH_EAST = new LonLatPoint(18.995, 51.098);

    Context context;

    Handler backgroundHandler;
    Handler mainHandler;

    /**
     * Source of the IP geolocation used by ipLocation.
     */
    private final ForecastRepository forecastLoader;
    private final FusedLocationProviderClient fusedClient;
    private final LocationManager locationManager;
    /**
     * Cache of one fix: lat and lon as degrees times one million in longs, plus the fix time in
     * milliseconds.
     */
    private final SharedPreferences prefs;
    /**
     * Set once by initialize; later initialize calls keep the first instance and its arguments.
     */
    private static LocationService instance;

    /**
     * Broadcasts each live fix it receives as a LOCATION_FOREGROUND event through EventDispatcher.
     */
    private final Consumer liveLocationConsumer = location -> {
        EventDispatcher.getInstance().dispatch(CommonEvents.LOCATION_FOREGROUND, (Location) location, null);
    };

    /**
     * Caches every fix it receives, with no range check; it is attached to the live update stream
     * in nativeLocations.
     */
    private final Consumer locationStorer = location -> saveLocation((Location) location);

    private LocationService(Context context, ForecastRepository forecastRepository) {
        // Handler() binds to the calling thread's Looper, so the constructor must run on a thread
        // that has one, or it throws.
        backgroundHandler = new Handler();
        mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.forecastLoader = forecastRepository;
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        prefs = context.getSharedPreferences("LocationService", Context.MODE_PRIVATE);
    }

    public static Location getLocationFromIntent(Intent intent) {
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Object val;
                if (extras.get(key) != null)
                    val = extras.get(key);
                else
                    val = "NULL";
            }
        }
        // Returns the fix that the system attaches under KEY_LOCATION_CHANGED when it fires the
        // PendingIntent from createLocationPendingIntent, or null when that extra is missing.
        return intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
    }


    /**
     * Registers background updates with the platform LocationManager: no more often than every 30
     * minutes (30 * 60000 = 1,800,000 ms) and only after 1000 m of movement. They are delivered as
     * a broadcast to the widget receiver.
     */
    private void requestFusedUpdates() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // FUSED_PROVIDER exists only from API 31 (VERSION_CODES.S); earlier versions use the
        // network provider.
        locationManager.requestLocationUpdates(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? LocationManager.FUSED_PROVIDER : LocationManager.NETWORK_PROVIDER, 30 * 60000, 1000.0f, createLocationPendingIntent());
    }

    /**
     * Converts a Location to a LonLatPoint and applies the same rectangle test as inBoundsFilter.
     */
    private Predicate rangeFilter(String origin) {
        return location -> inBoundsFilter(origin).test(new LonLatPoint(((Location) location).getLongitude(), ((Location) location).getLatitude()));
    }

    private Predicate inBoundsFilter(String origin) {
        return given -> {
            LonLatPoint loc = (LonLatPoint) given;
            // Same inclusive rectangle test as isInBounds; for example, lat 51.2 fails because it
            // exceeds 51.098.
            if (loc.getLat() < BOUNDS_SOUTH_WEST.getLat() || loc.getLat() > BOUNDS_NORTH_EAST.getLat()
                    || loc.getLon() < BOUNDS_SOUTH_WEST.getLon() || loc.getLon() > BOUNDS_NORTH_EAST.getLon()) {
                return false;
            } else {
                return true;
            }
        };
    }

    /**
     * The fixed request code 456 and the same Intent identify one PendingIntent, so repeated calls
     * return and update it through FLAG_UPDATE_CURRENT instead of creating another. FLAG_MUTABLE
     * lets the system add the location extra when it fires.
     */
    private PendingIntent createLocationPendingIntent() {
        int requestId = 456;
        Intent intent = new Intent(context, AladinWidgetReceiver.class);
        intent.setAction("org.velrolia.meteorgram.ACTION_LOCATION_CHANGED");
        int flags;
        flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        return PendingIntent.getBroadcast(context, requestId, intent, flags);
    }

    /**
     * Accepts a fix whose time is at most age milliseconds before now. With age 600000 (10
     * minutes), a fix 300000 ms old passes and one 700000 ms old fails; a fix time in the future
     * gives a negative difference and passes.
     */
    private Predicate freshnessFilter(long age, String origin) {
        return sample -> {
            long ageDiff = System.currentTimeMillis() - ((Location) sample).getTime();
            if (ageDiff <= age) {
                return true;
            } else {
                return false;
            }
        };
    }

    /**
     * initialize must have run first, otherwise this throws.
     */
    public static LocationService getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new RuntimeException("LocationService not initialized! Call initialize() before using it!");
    }

    /**
     * Inclusive on all four edges, so a point at exactly lat 48.5 is in bounds.
     */
    public boolean isInBounds(LonLatPoint newUserLocation) {
        if (newUserLocation.getLat() < BOUNDS_SOUTH_WEST.getLat() || newUserLocation.getLat() > BOUNDS_NORTH_EAST.getLat()
                || newUserLocation.getLon() < BOUNDS_SOUTH_WEST.getLon() || newUserLocation.getLon() > BOUNDS_NORTH_EAST.getLon()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Options passed to PlacesSearchService.observeUserLocation; lowPower and highAccuracyOptions
     * differ only in highAccuracy, and both keep the 15000 ms interval.
     */
    public static class LocationOptions {

        private long intervalMillis = 15000;
        private boolean highAccuracy;

        public static LocationOptions lowPower() {
            LocationOptions options = new LocationOptions();
            options.highAccuracy = false;
            return options;
        }

        public static LocationOptions highAccuracyOptions() {
            LocationOptions options = new LocationOptions();
            options.highAccuracy = true;
            return options;
        }

    }

    /**
     * Does nothing without location permission; any exception from registering, such as a
     * SecurityException, is discarded.
     */
    public void requestUpdatesIfPermitted() {
        if (org.velrolia.lib.LocationPermissions.hasLocationPermission(context)) {
            try {
                requestFusedUpdates();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null is ignored. Degrees are multiplied by 1,000,000 and truncated toward zero, keeping six
     * decimals: 50.0755381 is stored as 50075538 and read back as 50.075538.
     */
    public void saveLocation(Location location) {
        if (location == null) {
            return;
        }
        prefs.edit()
                .putLong("lat", (long) (location.getLatitude() * 1000000))
                .putLong("lon", (long) (location.getLongitude() * 1000000))
                .putLong("time", location.getTime())
                .apply();
    }

    /**
     * Looks up the position from the repository's geolocation on the io scheduler. A result
     * outside the rectangle is dropped, and the empty result becomes an error, so subscribers get
     * either an in-bounds point or a failure.
     */
    public Single ipLocation() {
        return forecastLoader.loadGeoLocation()
                .subscribeOn(Schedulers.io())
                .filter(inBoundsFilter("IP location"))

                .switchIfEmpty(Single.error(new RuntimeException("ip geo failed")));
    }

    /**
     * Tries three sources in order and stops at the first that yields. First the cached fix, if
     * fresh and in bounds; then the platform's last-known fix, if fresh (cached only when in
     * bounds, but returned either way); then the first live update. Errors from the first two
     * sources become empty results so the next source runs. If nothing arrives within
     * timeoutSeconds, the Maybe fails with a TimeoutException; it completes empty if no provider
     * is enabled.
     */
    public Maybe getLocation(int maxAgeMinutes, int timeoutSeconds) {
        // For example, maxAgeMinutes 10 gives 600000 ms.
        long maxAge = maxAgeMinutes * 60000;
        Maybe location = savedLocation()
                .filter(freshnessFilter(maxAge, "saved location"))
                .filter(rangeFilter("saved location"))
                .onErrorComplete()
                .switchIfEmpty(liveLocation()
                        .filter(freshnessFilter(maxAge, "last-known"))
                        .doOnSuccess(liveLocationConsumer)
                        .doOnSuccess(f -> {
                            if (rangeFilter("last-known").test(f)) {
                                saveLocation((Location) f);
                            }
                        })
                        .onErrorComplete())
                .onErrorComplete()
                .switchIfEmpty(
                        nativeLocations().firstElement()
                                .doOnSuccess(liveLocationConsumer)
                                .doOnSuccess(newLoc -> {
                                    // locationStorer in nativeLocations has already cached every
                                    // live fix; this saves in-range fixes again.
                                    if (rangeFilter("live updated").test(newLoc)) {
                                        saveLocation((Location) newLoc);
                                    }
                                }))

                .map(l -> new LonLatPoint((Location) l))
                .timeout(timeoutSeconds, TimeUnit.SECONDS);

        return location.doOnError(throwable -> ((Throwable) throwable).getMessage());
    }


    /**
     * Reads the cached fix lazily at subscription. A stored time of 0 means nothing was cached and
     * the Maybe errors, which getLocation turns into an empty result.
     */
    public Maybe savedLocation() {
        return Maybe.fromCallable(() -> {
            long lat = prefs.getLong("lat", 0);
            long lon = prefs.getLong("lon", 0);
            long time = prefs.getLong("time", 0);
            if (time > 0) {
                Location l = new Location("saved");
                l.setLatitude(lat / 1000000.0);
                l.setLongitude(lon / 1000000.0);
                l.setTime(time);
                return l;
            } else {
                throw new Exception("No saved location");
            }
        });
    }

    /**
     * Wraps the fused client's last-location Task: a successful task with a location emits it,
     * while a null location or a failed task becomes an error.
     */
    private Single lastFusedLocation() {
        return Single.create(new SingleOnSubscribe() {
            @Override
            public void subscribe(final SingleEmitter emitter) {
                LocationServices.getFusedLocationProviderClient(context)
                        .getLastLocation().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener() {
                            @Override
                            public void onComplete(com.google.android.gms.tasks.Task task) {
                                if (task.isSuccessful()) {
                                    Location location = (Location) task.getResult();
                                    if (location != null) {
                                        emitter.onSuccess(location);
                                    } else {
                                        emitter.onError(new Exception("No last fused location"));
                                    }
                                } else {
                                    emitter.onError(task.getException());
                                }
                            }
                        });
            }
        });
    }

    /**
     * Requests fused updates when subscribed and delivers them on the main looper until disposed;
     * disposing removes the callback. getLocation keeps only the first emission.
     */
    private Observable fusedUpdates() {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter e) {
                FusedLocationProviderClient client
                        = LocationServices.getFusedLocationProviderClient(context);
                final LocationCallback locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult result) {
                        Location newLocation = result.getLastLocation();
                        e.onNext(newLocation);
                    }
                };
                // Balanced power priority, no faster than every 30 s, and only after 100 m of
                // movement.
                LocationRequest request = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                        .setFastestInterval(30000)
                        .setSmallestDisplacement(100);
                client.requestLocationUpdates(request,
                        locationCallback, Looper.getMainLooper());

                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        client.removeLocationUpdates(locationCallback);
                    }
                });
            }
        });
    }

    /**
     * LocationManager counterpart of fusedUpdates, with the same 30 s and 100 m limits and the
     * same removal of the listener on dispose.
     */
    private Observable nativeUpdates() {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter e) {
                final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    throw new Error("No location manager");
                }

                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location newLocation) {
                        e.onNext(newLocation);
                    }
                };

                // FUSED_PROVIDER is used from API 31 and the network provider below it, matching
                // lastNativeLocation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    locationManager.requestLocationUpdates(LocationManager.FUSED_PROVIDER, 30000, 100f, listener, Looper.getMainLooper());
                } else {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 100f, listener, Looper.getMainLooper());
                }

                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        locationManager.removeUpdates(listener);
                    }
                });
            }
        });
    }

    /**
     * Last-known fix from the fused provider (API 31+) or the network provider; null becomes an
     * error so liveLocation can fall through.
     */
    private Single lastNativeLocation() {
        return Single.fromCallable(new Callable<Location>() {
            @Override
            public Location call() throws Exception {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location lastLocation = locationManager.getLastKnownLocation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? LocationManager.FUSED_PROVIDER : LocationManager.NETWORK_PROVIDER);
                if (lastLocation != null) {
                    return lastLocation;
                } else {
                    throw new Exception("No last native location");
                }
            }
        });
    }

    /**
     * Deferred so the provider check runs at each subscription. With no manager or no enabled
     * provider it completes with no items, which leaves getLocation's last step empty. Otherwise
     * it uses the fused client when Play services are available and the platform manager when they
     * are not.
     */
    private Observable nativeLocations() {
        return Observable.defer(new Callable<Observable<Location>>() {
            @Override
            public Observable<Location> call() throws Exception {
                LocationManager locationManager = ContextCompat.getSystemService(context, LocationManager.class);
                if (locationManager == null || locationManager.getProviders(true).isEmpty()) {
                    return Observable.empty();
                }
                return playServicesAvailable()
                        .toObservable().flatMap(available -> {
                            if ((Boolean) available) {
                                return fusedUpdates();
                            } else {
                                return nativeUpdates();
                            }
                        }).doOnNext(locationStorer);
            }
        });
    }

    /**
     * Deferred so Play services availability is checked at each subscription. With Play services,
     * a failed fused lookup falls back to the platform last-known fix.
     */
    private Single liveLocation() {
        return Single.defer(() -> {
            return playServicesAvailable().flatMap(googlePlayAvailable -> {
                if ((Boolean) googlePlayAvailable) {
                    return lastFusedLocation().onErrorResumeNext(lastNativeLocation());
                } else {
                    return lastNativeLocation();
                }
            }).doOnError(error -> {
                ((Throwable) error).getMessage();
            });
        });
    }


    /**
     * True only for ConnectionResult.SUCCESS; any other status, such as missing or outdated
     * services, gives false.
     */
    private Single playServicesAvailable() {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int result = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                boolean googlePlayAvailable;
                if (result == ConnectionResult.SUCCESS) {
                    googlePlayAvailable = true;
                } else {
                    googlePlayAvailable = false;
                }
                return googlePlayAvailable;
            }
        });
    }

    /**
     * Only the first call creates the instance, and it must run before getInstance.
     */
    public static void initialize(Context context, ForecastRepository forecastRepository) {
        if (instance == null) {
            instance = new LocationService(context, forecastRepository);
        }
    }
}
