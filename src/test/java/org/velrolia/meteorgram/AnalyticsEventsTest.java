package org.velrolia.meteorgram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.velrolia.meteorgram.ForecastSteps.await;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.velrolia.events.CommonEvents;
import org.velrolia.events.EventService;
import org.velrolia.events.model.EventType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.EventsServer;

/**
 * What the app's start uploads to the events server (-Dmeteorgram.eventsUrl) and what reaches
 * analytics (FirebaseTracker over the firebase stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnalyticsEventsTest {

    private final String eventsUrl = System.getProperty("meteorgram.eventsUrl");
    private EventsServer events;
    private Application app;

    @Before
    public void startApp() throws Exception {
        ForecastSteps.cleanStart();
        events = EventsServer.start(0);
        System.setProperty("meteorgram.eventsUrl", events.url());
        FirebaseAnalytics.getInstance(null).loggedEvents.clear(); // one list per process
        FirebaseRemoteConfig.publish(Map.of("eventsApiPercentage", "100")); // EventApi's rollout
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // and location permission
    }

    @After
    public void stop() {
        events.close();
        FirebaseRemoteConfig.publish(Map.of());
        System.setProperty("meteorgram.eventsUrl", eventsUrl);
        WorkManager.getInstance(app).cancelAllWork();
        AppState.instance = null;
    }

    private List<String> typesPosted(EventsServer server) {
        List<String> types = new ArrayList<>();
        for (JsonObject batch : server.accepted) {
            for (JsonElement event : batch.getAsJsonArray("events")) {
                types.add(event.getAsJsonObject().get("type").getAsString());
            }
        }
        return types;
    }

    private boolean analyticsGot(String name, String message) {
        for (Object[] event : FirebaseAnalytics.getInstance(app).loggedEvents) {
            if (event[0].equals(name) && (message == null || message.equals(((android.os.Bundle) event[1]).getString("message")))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startPostsAppOpenAndTheMainScreensLocationFixAndAnalyticsHearsOfIt() {
        Location here = new Location(LocationManager.FUSED_PROVIDER);
        here.setLatitude(49.2);
        here.setLongitude(16.6);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        ForecastSteps.startMainScreen();

        await("APP_OPEN and the fix posted", () -> typesPosted(events).contains("APP_OPEN") && typesPosted(events).contains("LOCATION_FOREGROUND"));
        for (JsonObject batch : events.accepted) {
            for (JsonElement event : batch.getAsJsonArray("events")) {
                JsonObject location = event.getAsJsonObject().getAsJsonObject("location");
                if (location != null) {
                    assertEquals(49.2, location.get("lat").getAsDouble(), 1e-6);
                }
            }
        }
        await("analytics heard of the upload", () -> analyticsGot("eventapi_sending_ok", null));
    }

    @Test
    public void batchIsDroppedAfter200Or400AndKeptOfflineUntilUploadWorkerSendsIt() throws Exception {
        await("APP_OPEN posted", () -> typesPosted(events).contains("APP_OPEN"));
        EventService.getInstance().sendEvent(new EventType() { }, null); // no type name: the server answers 400
        await("400", () -> analyticsGot("eventapi_sending_error", "got status 400"));

        int port = Integer.parseInt(events.url().replaceAll(".*:(\\d+)/.*", "$1"));
        events.close(); // offline (Robolectric has no connected network either)
        EventService.getInstance().sendEvent(CommonEvents.APP_OPEN, null);
        await("upload left to WorkManager", () -> state() == WorkInfo.State.ENQUEUED);

        events = EventsServer.start(port);
        ForecastSteps.onWifi(app);
        // the worker may have run offline already and now waits out its 10 s backoff
        await("UploadWorker sent the kept batch", () -> state() == WorkInfo.State.SUCCEEDED, 1000);
        assertEquals("only the kept event", Set.of("APP_OPEN"), new HashSet<>(typesPosted(events)));
    }

    private WorkInfo.State state() {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("events-upload").get();
            return infos.isEmpty() ? null : infos.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
