package org.velrolia.meteorgram;

import android.app.Application;

import org.velrolia.lib.ConsentManager2;
import org.velrolia.meteorgram.loader.ForecastRepository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * The app's start: creates the app's services and tells its listeners when the places database
 * is ready. WorkManager and ProcessLifecycleOwner start through the manifest's
 * InitializationProvider.
 */
public class AladinApplication extends Application {

    private static AladinApplication instance;

    private final List<Refreshable> listeners = new CopyOnWriteArrayList<>();

    public static AladinApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ConsentManager2.init2(this);
        ForecastRepository.initialize();
        LocationService.initialize2(this, ForecastRepository.getInstance());
        ForecastService.init(this, ForecastRepository.getInstance());
        AppState appState = AppState.getInstance(this);
        PlacesSearchService.init(appState, LocationService.getInstance(), this);
        if (!appState.databaseReady) {
            PlacesSearchService.getInstance().loadPlaces().subscribe(() -> {
                appState.save(this);
                for (Refreshable listener : listeners) {
                    listener.refresh();
                }
            }, error -> Timber.e(error, "places not loaded"));
        }
    }

    public void addListener(Refreshable listener) {
        listeners.add(listener);
    }

    public void removeListener(Refreshable listener) {
        listeners.remove(listener);
    }
}
