package org.velrolia.meteorgram;

import android.app.Application;

import androidx.startup.InitializationProvider;

import org.velrolia.events.EventApi;
import org.velrolia.lib.ConsentManager2;
import org.velrolia.lib.HttpUtils;
import org.velrolia.lib.UdpLogger;
import org.velrolia.lib.ads.AdEventReporter;
import org.velrolia.lib.ads.AdManager;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.partnerproxy.PartnerAdapter2;
import org.velrolia.lib.partnerproxy.PartnerProxy;
import org.velrolia.meteorgram.common.Diagnostics;
import org.velrolia.meteorgram.common.FirebaseTracker;
import org.velrolia.meteorgram.loader.ForecastRepository;
import org.velrolia.meteorgram.partners.BravoviaPartner;
import org.velrolia.meteorgram.partners.ObraZoPartner;
import org.velrolia.meteorgram.partners.Tutela;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * The app's start: creates the app's services and tells its listeners when the places database
 * is ready.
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
        // WorkManager and ProcessLifecycleOwner: the manifest's InitializationProvider, which
        // Robolectric does not create at start; androidx.startup runs each initializer once
        new InitializationProvider().attachInfo(this, null);
        // -Dmeteorgram.udpLoggingHost points MLog's UDP lines at another receiver (README)
        UdpLogger.init(BuildConfig.APPLICATION_ID, System.getProperty("meteorgram.udpLoggingHost", BuildConfig.UDP_LOGGING_HOST), BuildConfig.UDP_LOGGING_PORT);
        Diagnostics.init(this);
        NotificationChannels.initChannels(this);
        FirebaseTracker.initialize(this);
        Analytics.init(this, FirebaseTracker.getInstance());
        // -Dmeteorgram.adServerUrl points the ads at another ad server (README)
        AdManager.initializeDefault(this, null, System.getProperty("meteorgram.adServerUrl", BuildConfig.AD_SERVER_URL),
                new AdEventReporter(HttpUtils.getInstallId(this), BuildConfig.APPLICATION_ID) {});
        ConsentManager2.init(this);
        RemoteConfig2.init();
        // the partners, for PartnerProxy (whose init counts only once) and for consent; EventApi
        // starts the event service (APP_OPEN) with consent and eventsApiPercentage
        PartnerAdapter2[] partners = {new EventApi(), new Tutela(), new ObraZoPartner(), new BravoviaPartner()};
        PartnerProxy.init(this, partners);
        RemoteConfig2.getInstance().fetchAndActivate().subscribe(activated -> {
            PartnerProxy.getInstance().setPriority(EventApi.ID, RemoteConfig2.getInstance().getEventsApiPercentage());
            PartnerProxy.getInstance().setPriority(Tutela.ID, RemoteConfig2.getInstance().getTutelaPercentage());
            PartnerProxy.getInstance().setPriority("obrazo", RemoteConfig2.getInstance().getObrazoPercentage());
            PartnerProxy.getInstance().setPriority("bravovia", RemoteConfig2.getInstance().getBravoviaPercentage());
            PartnerProxy.getInstance().setSetting("bravovia", RemoteConfig2.getInstance().getBravoviaEnabledPartners());
            ConsentManager2.getInstance().setPartners(RemoteConfig2.getInstance().getForceConsentSecs(), Arrays.asList(partners));
            PartnerProxy.getInstance().refreshPartners(); // the priorities take effect here
        });
        ForecastRepository.initialize();
        LocationService.initialize(this, ForecastRepository.getInstance());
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
