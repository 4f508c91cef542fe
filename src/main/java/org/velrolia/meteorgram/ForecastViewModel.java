/*
 * Loads and exposes the forecast for the screen. It resolves a UserLocation, live from
 * PlacesSearchService in actual-location mode or otherwise the stored one, fetches ForecastData
 * through ForecastService, and publishes the pair as a ScreenState alongside loading, error and
 * one-off event LiveData. The shared AppState singleton supplies the stored location and forecast
 * and receives each result, which is saved at once. A saved pair is published at construction, so
 * the screen has content before the first reload finishes. refresh and applyWidgetConfig change
 * the location from outside.
 */
package org.velrolia.meteorgram;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import org.velrolia.lib.ConsentManager2;
import org.velrolia.meteorgram.common.PlaceTO;
import org.velrolia.meteorgram.util.SingleLiveEvent;
import org.velrolia.meteorgram.widget.AladinWidgetConfig;

/**
 * Registers with AladinApplication in the constructor and calls removeListener in onCleared(). It
 * also saves app state in onCleared().
 */
public class ForecastViewModel extends AndroidViewModel implements Refreshable {

    /**
     * Location and forecast shown together; the fields are mutable because loadForecast fills one
     * instance in two stages before posting it.
     */
    public static class ScreenState {

        public UserLocation location;
        public ForecastData forecast;

        public ScreenState(UserLocation location, ForecastData forecast) {
            this.location = location;
            this.forecast = forecast;
        }
    }

    private final MutableLiveData forecastLiveData;
    private final SingleLiveEvent eventsLiveData;
    private final MutableLiveData errorsLiveData;
    private final MutableLiveData loadingLiveData;
    private final AppState appState;
    private final PlacesSearchService placesService;
    private final ForecastService forecastService;
    /**
     * Handle of the current load. It is disposed before a new load starts and in onCleared, so a
     * superseded request never posts results.
     */
    private Disposable loadSubscription;

    public ForecastViewModel(Application application) {
        super(application);
        forecastLiveData = new MutableLiveData();
        eventsLiveData = new SingleLiveEvent();
        errorsLiveData = new MutableLiveData();
        loadingLiveData = new MutableLiveData();
        appState = AppState.getInstance(application);
        placesService = PlacesSearchService.getInstance();
        forecastService = ForecastService.getInstance();
        UserLocation restoredLocation = appState.getDataStore().userLocation;
        ForecastData restoredForecast = appState.forecastData;
        // Only a complete pair is posted; a location without a forecast waits for the reload
        // below.
        if (restoredLocation != null && restoredForecast != null) {
            forecastLiveData.postValue(new ScreenState(restoredLocation, restoredForecast));
        }
        AladinApplication.getInstance().addListener(this);
        reloadForecast();
    }

    private boolean isConsentDue() {
        return ConsentManager2.getInstance().getConsentStatus(getApplication()).shouldShowConsent();
    }

    /**
     * True only when consent should be shown and either actual-location mode is on or foreground
     * location permission is held; with neither, a due consent does not turn the result into
     * NoPlaceEvent.
     */
    private boolean needsPlaceCheck() {
        if (appState.getDataStore().actualUserLocation) {
            if (isConsentDue()) {
                return true;
            }
        } else {
            if (LocationPermissions.hasForegroundLocation(getApplication())) {
                if (isConsentDue()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing before the save stops an in-flight load from writing to AppState after the
        // model is cleared.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
        appState.save(getApplication());
        AladinApplication.getInstance().removeListener(this);
    }

    public LiveData getErrors() {
        return errorsLiveData;
    }

    public LiveData getEvents() {
        return eventsLiveData;
    }

    public LiveData getLoading() {
        return loadingLiveData;
    }

    public LiveData getForecast() {
        return forecastLiveData;
    }

    /**
     * Event types posted on getEvents: LoadedEvent after a successful load, and NoPlaceEvent when
     * the location cannot be used or consent is due.
     */
    public abstract class LoadEvent {

    }

    public class LoadedEvent extends LoadEvent {
    }

    public class NoPlaceEvent extends LoadEvent {
    }


    /**
     * Snaps the stored location to the nearest place known to PlacesSearchService and republishes
     * it with the current forecast; does nothing when no location is stored.
     */
    @Override
    public void refresh() {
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

    /**
     * When tryToUpdateLocation is true, actual-location mode is on and foreground permission is
     * missing, no load runs and only NoPlaceEvent is posted. The flag is also passed on to
     * fetchForecast.
     */
    public void loadForecast(boolean tryToUpdateLocation) {
        if (tryToUpdateLocation
                && appState.getDataStore().actualUserLocation
                && !LocationPermissions.hasForegroundLocation(getApplication())) {
            eventsLiveData.postValue(new NoPlaceEvent());
            return;
        }

        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }

        // Clears the error flag and raises the loading flag before the request starts.
        errorsLiveData.postValue(false);
        loadingLiveData.postValue(true);

        ScreenState pendingState = new ScreenState(null, null);
        // In actual-location mode the observed location is stored and saved before the forecast is
        // fetched. Otherwise the stored location is used, and Single.just throws
        // NullPointerException if that location is null.
        loadSubscription = (appState.getDataStore().actualUserLocation
                ? placesService.observeUserLocation(LocationService.LocationOptions.lowPower()).doOnSuccess(some -> {
                    appState.getDataStore().userLocation = (UserLocation) some;
                    appState.save(getApplication());
                })
                : Single.just(appState.getDataStore().userLocation))
                .doOnSuccess(loc -> pendingState.location = (UserLocation) loc)
                .flatMap(userLocation -> forecastService.fetchForecast((UserLocation) userLocation, tryToUpdateLocation))
                .subscribe(forecastData -> {
                    // Saved before any LiveData is posted, so AppState already holds the new
                    // forecast when observers react.
                    appState.forecastData = (ForecastData) forecastData;
                    appState.save(getApplication());
                    loadingLiveData.postValue(false);
                    pendingState.forecast = (ForecastData) forecastData;
                    forecastLiveData.postValue(pendingState);
                    if (needsPlaceCheck()) {
                        eventsLiveData.postValue(new NoPlaceEvent());
                    } else {
                        eventsLiveData.postValue(new LoadedEvent());
                    }
                }, error -> {
                    // On failure the forecast LiveData keeps its last value; only the loading and
                    // error flags change.
                    loadingLiveData.postValue(false);
                    errorsLiveData.postValue(true);
                });

    }

    /**
     * Ignored when the config or its place is null. The old forecast is dropped so it is never
     * paired with the widget's place, and the reload fetches a new one.
     */
    public void applyWidgetConfig(AladinWidgetConfig config) {
        if (config != null && config.getPlace() != null) {
            appState.getDataStore().userLocation = config.getPlace();
            appState.getDataStore().actualUserLocation = config.getPlace().isActualPosition();
            appState.forecastData = null;
            reloadForecast();
        }
    }
}
