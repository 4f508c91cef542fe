/*
 * Keeps the main screen's state for the UI as LiveData: loading and error flags, the current place
 * with its forecast, and one-shot events. Each refresh first gets a location, either from the
 * device position or the saved one. It then fetches that place's forecast, writes both into the
 * shared AppState and saves it. The constructor posts any saved place and forecast at once,
 * registers with the application for place-list notifications and starts a refresh. onCleared
 * cancels the refresh, saves state and unregisters.
 */
package org.velrolia.meteorgram;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import org.velrolia.lib.ConsentManager;
import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;
import org.velrolia.meteorgram.common.PlaceTO;
import org.velrolia.meteorgram.util.SingleLiveEvent;
import org.velrolia.meteorgram.widget.AladinWidgetConfig;

public class MainViewModel extends AndroidViewModel implements ApplicationListener {

private final AppState appState;
private final PlacesSearchService placesSearchService;
private final ForecastService forecastService;
private static final MLogger log = MLog.getInstance(MainViewModel.class);


private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
private final MutableLiveData<Boolean> error = new MutableLiveData<>();
private final MutableLiveData<PlaceAndForecast> placeAndForecast = new MutableLiveData<>();
/**
 * Carries one-shot prompts for the UI: either the consent and permissions form or an attempt to
 * show an ad.
 */
private final SingleLiveEvent<Event> event = new SingleLiveEvent<>();

/**
 * Subscription of the refresh in progress; it is disposed before a new refresh starts and in
 * onCleared.
 */
private Disposable refreshDisposable;

public MainViewModel(@NonNull Application application) {
    super(application);
    appState = AppState.getAppState(application);
    placesSearchService = PlacesSearchService.getInstance();
    forecastService = ForecastService.getInstance();

    // Only a complete saved pair is posted, so the UI never gets a forecast without its place at
    // startup.
    if(appState.userConfiguration.userLocation != null && appState.forecast != null) {
        placeAndForecast.postValue(new PlaceAndForecast(appState.userConfiguration.userLocation, appState.forecast));
    }

    AladinApplication.getInstance().addListener(this);

    refreshPlaceAndForecast();
}

public void refreshPlaceAndForecast() {
    refreshPlaceAndForecast(false);
}

/**
 * Disposes any running refresh so only the latest one posts results. A forced refresh in
 * current-location mode without permission only opens the consent and permissions form, and
 * leaves the running refresh, loading and error as they were.
 */
public void refreshPlaceAndForecast(boolean forceRefresh) {
    if(forceRefresh && appState.getUserConfiguration().actualUserLocation) {
        if(!PermissionHelper.hasPermissionLocation(getApplication())) {
            event.postValue(new OpenConsentAndPermissionsForm());
            return;
        }
    }
    if(refreshDisposable != null && !refreshDisposable.isDisposed()) {
        refreshDisposable.dispose();
    }
    error.postValue(false);
    loading.postValue(true);
    // Filled in two steps, place then forecast, and posted only when the forecast arrives, so a
    // failed refresh never posts it.
    final PlaceAndForecast newPlaceAndForecast = new PlaceAndForecast(null, null);
    Single<UserLocation> userLocationSingle;
    // In current-location mode the resolved place replaces the saved one and is persisted before
    // its forecast is fetched.
    if(appState.getUserConfiguration().actualUserLocation) {
        userLocationSingle = placesSearchService.getPlaceForCurrentLocation(LocationService.Params.forApp())
                .doOnSuccess(userLocation -> {
                    appState.getUserConfiguration().userLocation = userLocation;
                    appState.saveState(getApplication());
                });
    } else {
        userLocationSingle = Single.just(appState.getUserConfiguration().userLocation);
    }
    refreshDisposable = userLocationSingle
            .doOnSuccess(userLocation -> newPlaceAndForecast.userLocation = userLocation)
            .flatMap(userLocation -> forecastService.getForecastForPlace(userLocation, forceRefresh))
            .subscribe(
            forecastData -> {
                appState.forecast = forecastData;
                appState.saveState(getApplication());
                loading.postValue(false);
                newPlaceAndForecast.forecastData = forecastData;
                placeAndForecast.postValue(newPlaceAndForecast);

                // After a successful refresh the UI is asked for consent or permission when
                // needed, and only otherwise may try to show an ad.
                if(isPermissionOrConsentDialogNeeded()) {
                    event.postValue(new OpenConsentAndPermissionsForm());
                } else {
                    event.postValue(new TryToShowAd());
                }

            }, throwable -> {
                loading.postValue(false);
                error.postValue(true);
            }
    );
}

/**
 * Consent is asked for whenever it is needed in current-location mode. In saved-place mode it is
 * asked for only if location permission is already granted.
 */
private boolean isPermissionOrConsentDialogNeeded() {
    boolean isNeeded = false;
    if(appState.getUserConfiguration().actualUserLocation) {
        if(isConsentNeeded()) {
            isNeeded = true;
        }
    } else {
        if(PermissionHelper.hasPermissionLocation(getApplication())) {
            if(isConsentNeeded()) {
                isNeeded = true;
            }
        }
    }
    return isNeeded;
}

private boolean isConsentNeeded() {
    return ConsentManager.getInstance().getConsentStatus(getApplication()).shouldWeAskForConsent();
}


/**
 * A null config or a config without a place is ignored. Otherwise the widget's place and mode
 * replace the user's, and the old forecast is dropped before refreshing.
 */
public void setPlaceFromWidget(AladinWidgetConfig config) {
    if(config != null && config.getPlace() != null) {
        appState.userConfiguration.userLocation = config.getPlace();
        appState.userConfiguration.actualUserLocation = config.getPlace().isActualPosition();
        appState.forecast = null;
        refreshPlaceAndForecast();
    }
}

@Override
protected void onCleared() {
    super.onCleared();
    if(refreshDisposable != null && !refreshDisposable.isDisposed()) {
        refreshDisposable.dispose();
    }
    // Saves even when no refresh finished, so in-memory changes such as a widget-chosen place are
    // kept.
    appState.saveState(getApplication());
    AladinApplication.getInstance().removeListener(this);
}

public LiveData<Boolean> getLoading() {
    return loading;
}

public LiveData<Boolean> getError() {
    return error;
}

public LiveData<PlaceAndForecast> getPlaceAndForecast() {
    return placeAndForecast;
}

public LiveData<Event> getEvent() {
    return event;
}

/**
 * Mutable pair that a refresh fills in place before posting it.
 */
public static class PlaceAndForecast {
    public UserLocation userLocation;
    public ForecastData forecastData;

    public PlaceAndForecast(UserLocation userLocation, ForecastData forecastData) {
        this.userLocation = userLocation;
        this.forecastData = forecastData;
    }
}

/**
 * These are inner classes, so each event instance holds a reference to this view model.
 */
public class Event {}
public class TryToShowAd extends Event {}
public class OpenConsentAndPermissionsForm extends Event {}

@Override
public void onPlacesLoaded() {
    log.debug("got onPlacesLoaded() notification");

    // With no saved location nothing changes. Otherwise the location is snapped to the nearest
    // place in the loaded list and reposted with the current forecast.
    if(appState.userConfiguration.userLocation != null) {
        PlaceTO nearestPlace = placesSearchService.searchNearestPlace(appState.userConfiguration.userLocation.getLonLatPoint());
        appState.userConfiguration.userLocation = UserLocation.getFromPlaceTO(nearestPlace);
        placeAndForecast.postValue(new PlaceAndForecast(appState.userConfiguration.userLocation, appState.forecast));
    }
}
}
