/*
 * Serves forecasts per location grid point through a shared in-memory map backed by the
 * "forecastDataCache" preferences file. The map is read once, lazily on the io scheduler, from
 * JSON; each entry is normalized and entries older than two hours are dropped. fetchForecast
 * returns a fresh cached entry or loads one from the repository, stores it in the same map and
 * writes the whole map back as JSON. A failed load can still yield a cached entry that is recent
 * enough. The process-wide instance exists only after init() has been called.
 */
package org.velrolia.meteorgram;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.velrolia.meteorgram.loader.ForecastRepository;

public class ForecastService {

    private final Context application;
    private final ForecastRepository forecastLoader;
    // cached forecasts keyed by grid point
    private final Single cache;
    /**
     * Assigned inside the cache loader, so saveCache writes nothing until the cache has been
     * loaded once.
     */
    private SharedPreferences prefs;

    public ForecastService(Application application, ForecastRepository forecastLoader) {
        this.application = application;
        this.forecastLoader = forecastLoader;
        // fromCallable is lazy, so no preferences are read here; reading starts with the first
        // subscription.
        cache = loadCache();
    }

    private static ForecastService instance;

    /**
     * Returns null until init() has run.
     */
    public static ForecastService getInstance(){
        return instance;
    }

    public static void init(Application application, ForecastRepository forecastLoader){
        instance = new ForecastService(application, forecastLoader);
    }

    private Single loadCache() {
        // Because of cache(), the callable runs at most once and every subscriber receives the
        // same HashMap instance, so entries put by fetchForecast are visible to getCachedForecast.
        return Single.fromCallable(() -> {
            prefs = application.getSharedPreferences("forecastDataCache", 0);
            final String forecastCache = prefs.getString("cache", null);
            if (forecastCache == null) {
                return new HashMap<String, ForecastData>();
            }
            JsonDeserializer jsonDeserializer = new JsonDeserializer();
            Type type = new TypeToken<HashMap<String, ForecastData>>() {}.getType();
            Map<String, ForecastData> map = (Map<String, ForecastData>) jsonDeserializer.fromJsonType(forecastCache, type);
            Iterator<Map.Entry<String, ForecastData>> iterator = map.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, ForecastData> data = iterator.next();
                // Normalization rebuilds the parameter map and min/max values that deserialization
                // left as raw JSON shapes, before the entry is used.
                data.getValue().normalizeJsonState();
                if (data.getValue().isOld()) {
                    // Removal goes through the iterator because removing from the map directly
                    // while iterating would throw ConcurrentModificationException.
                    iterator.remove();
                }
            }
            return map;
        })
            .subscribeOn(Schedulers.io())
            .cache();
    }

    /**
     * apply() writes the preferences asynchronously, so this returns before the data reaches disk.
     */
    private void saveCache(Map<String, ForecastData> cache) {
        if (prefs != null) {
            JsonDeserializer jsonDeserializer = new JsonDeserializer();
            // defensive copy of the cache
            Map<String, ForecastData> map = new HashMap<>(cache);
            String json = jsonDeserializer.toJson(map);
            prefs.edit().putString("cache", json).apply();
        }
    }

    /**
     * Looks up the grid point's string form and applies no age check, so an entry that has aged
     * past two hours since loading is still returned.
     */
    public Maybe getCachedForecast(UserLocation location) {
        return cache.flatMapMaybe(val -> {
            Map<String, ForecastData> cache = (Map<String, ForecastData>)val;
            ForecastData cached = cache.get(location.getGridPoint().toString());
            if (cached != null) {
                return Maybe.just(cached);
            } else {
                return Maybe.empty();
            }
        });
    }

    public Single getForecast(UserLocation location) {
        return fetchForecast(location, false);
    }

    /**
     * With forceRefresh set, a cached entry is never returned directly, only as the error
     * fallback.
     */
    public Single fetchForecast(UserLocation location, boolean forceRefresh) {
        return cache
            .flatMap(val -> {
                final Map<String, ForecastData> cache = (Map<String, ForecastData>)val;
                final String cacheKey = location.getGridPoint().toString();
                final ForecastData cached = cache.get(cacheKey);
                if (!forceRefresh && cached != null && !cached.isOld()) {
                    Objects.toString(cached.getFetchTime());
                    Objects.toString(cached.getForecastTime());
                    return Single.just(cached);
                } else {
                    // The success hooks run in order: the map is updated first and then persisted,
                    // so the saved JSON includes the new entry.
                    return forecastLoader.loadForecast(location)
                        .doOnSuccess(d -> cache.put(cacheKey, (ForecastData)d))
                        .doOnSuccess(d -> {
                            Objects.toString(((ForecastData) d).getFetchTime());
                            Objects.toString(((ForecastData) d).getForecastTime());
                        })
                        .doOnSuccess(d -> saveCache(cache))
                        .onErrorResumeNext(t -> {
                            // In this handler a cached entry younger than 4 hours is returned in
                            // place of t; with no such entry, t is passed to Single.error.
                            if (cached != null && !cached.isOlderThan(4)) {
                                return Single.just(cached);
                            }
                            return Single.error((Throwable) t);
                        });
                }
            });
    }
}
