package org.velrolia.meteorgram;

import android.app.Application;

import androidx.lifecycle.t;
import androidx.lifecycle.w;

import io.reactivex.disposables.b;
import io.reactivex.u;

import org.velrolia.lib.ConsentManager2;
import org.velrolia.meteorgram.common.PlaceTO;
import org.velrolia.meteorgram.util.SingleLiveEvent;
import org.velrolia.meteorgram.widget.AladinWidgetConfig;

/**
 * Registers with AladinApplication in the constructor and calls removeListener in d(). It also
 * saves app state in d().
 */
public class ForecastViewModel extends androidx.lifecycle.a implements Refreshable {

    public static class ScreenState {

        public UserLocation location;
        public ForecastData forecast;

        public ScreenState(UserLocation location, ForecastData forecast) {
            this.location = location;
            this.forecast = forecast;
        }
    }

    private final w forecastLiveData;
    private final SingleLiveEvent eventsLiveData;
    private final w errorsLiveData;
    private final w loadingLiveData;
    private final AppState appState;
    private final PlacesSearchService placesService;
    private final ForecastService forecastService;
    private b loadSubscription;

    public ForecastViewModel(Application application) {
        super(application);
        forecastLiveData = new w();
        eventsLiveData = new SingleLiveEvent();
        errorsLiveData = new w();
        loadingLiveData = new w();
        appState = AppState.getInstance(application);
        placesService = PlacesSearchService.getInstance();
        forecastService = ForecastService.getInstance();
        UserLocation restoredLocation = appState.getDataStore().userLocation;
        ForecastData restoredForecast = appState.forecastData;
        // Cached data is posted only when both parts exist, so observers never get a half-filled
        // ScreenState from the cache.
        if (restoredLocation != null && restoredForecast != null) {
            forecastLiveData.postValue(new ScreenState(restoredLocation, restoredForecast));
        }
        AladinApplication.getInstance().addListener(this);
        reloadForecast();
    }

    private boolean isUpdateNeeded() {
        boolean requiresUpdate = ConsentManager2.getInstance().getConsentStatus(e()).requiresUpdate();
        return requiresUpdate;
    }

    /**
     * True only when consent needs an update and the location either follows the device or
     * foreground location access is granted.
     */
    private boolean needsPlaceCheck() {
        if (appState.getDataStore().actualUserLocation) {
            if (isUpdateNeeded()) {
                return true;
            }
        } else {
            if (LocationAccess.hasForegroundLocation(e())) {
                if (isUpdateNeeded()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void d() {
        super.d();
        appState.save(e());
        AladinApplication.getInstance().removeListener(this);
    }

    public t getErrors() {
        return errorsLiveData;
    }

    public t getEvents() {
        return eventsLiveData;
    }

    public t getLoading() {
        return loadingLiveData;
    }

    public t getForecast() {
        return forecastLiveData;
    }

    public abstract class LoadEvent {

    }

    public class LoadedEvent extends LoadEvent {
    }

    public class NoPlaceEvent extends LoadEvent {
    }


    @Override
    public void refresh() {
        // Snaps the stored location to the nearest known place and reposts it with the current
        // forecast. This does nothing when no location is stored.
        UserLocation userLocation = appState.getDataStore().userLocation;
        if (userLocation != null) {
            PlaceTO place = placesService.findNearestPlace(userLocation.getLonLatPoint());
            appState.getDataStore().userLocation = UserLocation.getFromPlaceTO(place);
            forecastLiveData.postValue(new ScreenState(appState.getDataStore().userLocation, appState.forecastData));
        }
    }

    public void reloadForecast() {
        loadForecast(false);
    }

    public void loadForecast(boolean tryToUpdateLocation) {
        // Disposing the previous load ensures that only the newest request posts results.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }

        // Without foreground access there is no device position to follow. NoPlaceEvent is posted
        // and the loading flag is left untouched.
        if (tryToUpdateLocation
                && appState.getDataStore().actualUserLocation
                && !LocationAccess.hasForegroundLocation(e())) {
            eventsLiveData.postValue(new NoPlaceEvent());
            return;
        }

        errorsLiveData.postValue(false);
        loadingLiveData.postValue(true);

        // Filled step by step and posted only once the forecast has arrived, so location and
        // forecast always match.
        ScreenState pendingState = new ScreenState(null, null);
        loadSubscription = (appState.getDataStore().actualUserLocation
                ? placesService.observeUserLocation(LocationService.LocationOptions.lowPower()).h(some -> {
                    appState.getDataStore().userLocation = (UserLocation) some;
                    appState.save(e());
                })
                : u.p(appState.getDataStore().userLocation))
                .h(loc -> pendingState.location = (UserLocation) loc)
                .l(userLocation -> forecastService.fetchForecast((UserLocation) userLocation, tryToUpdateLocation))
                .v(forecastData -> {
                    appState.forecastData = (ForecastData) forecastData;
                    appState.save(e());
                    loadingLiveData.postValue(false);
                    pendingState.forecast = (ForecastData) forecastData;
                    forecastLiveData.postValue(pendingState);
                    if (needsPlaceCheck()) {
                        eventsLiveData.postValue(new NoPlaceEvent());
                    } else {
                        eventsLiveData.postValue(new LoadedEvent());
                    }
                }, error -> {
                    // The previous forecast stays posted; only the loading and error flags change.
                    loadingLiveData.postValue(false);
                    errorsLiveData.postValue(true);
                });

    }

    public void applyWidgetConfig(AladinWidgetConfig config) {
        if (config != null && config.getPlace() != null) {
            appState.getDataStore().userLocation = config.getPlace();
            appState.getDataStore().actualUserLocation = config.getPlace().isActualPosition();
            // The old forecast is dropped so it is not shown or saved for the new place.
            appState.forecastData = null;
            reloadForecast();
        }
    }
}
