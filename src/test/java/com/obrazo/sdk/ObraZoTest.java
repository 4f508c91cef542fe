package com.obrazo.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.obrazo.sdk.utils.location.LocationProvider;
import com.obrazo.sdk.utils.location.LocationProviderConfig;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** ObraZoSDK's measuring, LocationProvider's choice of fix, LocationProviderConfig equality. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObraZoTest {
    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf(app.getSystemService(LocationManager.class));
    }

    @Test
    public void startMeasuringReportsAndTracksLocationUntilStopped() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        ObraZoSDK.init(app, "key");
        ObraZoSDK.startMeasuring(app, events::add);
        assertTrue(events.poll(10, SECONDS).startsWith("sim="));
        waitFor(() -> locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size() == 1
                && locations.getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).size() == 1);

        ObraZoSDK.stopMeasuring(app);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void passiveFixWinsOverGps() throws Exception {
        LocationProvider provider = new LocationProvider(app);
        provider.start(new LocationProviderConfig(true, 0, 0, true, 0, 0, false, 0, 0, 0));
        waitFor(() -> locations.getLocationUpdateListeners().size() == 2);

        // A gps fix also reaches the passive provider; a passive-only fix then wins over the gps one.
        locations.simulateLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1));
        waitFor(() -> provider.getLocation() != null && provider.getLocation().getLatitude() == 1);
        locations.simulateLocation(LocationManager.PASSIVE_PROVIDER, fix(LocationManager.PASSIVE_PROVIDER, 2));
        waitFor(() -> provider.getLocation().getLatitude() == 2);
        provider.stopUpdates();
    }

    @Test
    public void configsAreEqualFieldByField() {
        LocationProviderConfig config = new LocationProviderConfig(true, 1, 2, true, 3, 4, true, 5, 6, 7);
        assertEquals(config, new LocationProviderConfig(true, 1, 2, true, 3, 4, true, 5, 6, 7));
        assertNotEquals(config, new LocationProviderConfig(true, 1, 2, true, 3, 4, true, 5, 6, 8));
    }

    private static Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
