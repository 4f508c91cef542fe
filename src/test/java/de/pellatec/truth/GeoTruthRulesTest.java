package de.pellatec.truth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import androidx.room.Room;

import de.pellatec.truth.components.room.GtDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import stubs.GeoTruthServer;

/** The rules GeoTruth rests on: place lookup and its cache, throttling, awaitLocation's arguments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoTruthRulesTest {

    static final long HOUR = 3_600_000L;
    public static final double LAT = 52.5200, LON = 13.4050;

    /** A fix of the gps provider at LAT/LON, taken ageMs ago, as the last known location. */
    public static android.location.LocationManager locatedAt(Application app, long ageMs) {
        android.location.LocationManager manager = app.getSystemService(android.location.LocationManager.class);
        org.robolectric.Shadows.shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        Location fix = at(LAT, LON);
        fix.setTime(System.currentTimeMillis() - ageMs);
        org.robolectric.Shadows.shadowOf(manager).simulateLocation(fix);
        return manager;
    }

    static Location at(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(20f);
        return location;
    }

    static LocationEntity resolve(GeoLocationResolver resolver, Location location) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> resolver.resolveFromLocation(location, continuation));
    }

    @Test
    public void theLongestStoredCellWithAPostalCodeWinsAndOneFetchServesAnHour() throws Exception {
        GeoTruthServer server = GeoTruthServer.start();
        server.reset();
        String geohash = GeoHash.instance.encode(LAT, LON, 8);
        server.addPlace(geohash.substring(0, 6), "DE", "10178");
        server.addPlace(geohash.substring(0, 7), "DE", "10117");
        Application app = RuntimeEnvironment.getApplication();
        GtDatabase db = Room.inMemoryDatabaseBuilder(app, GtDatabase.class).build();
        SharedThrottleStorage storage = new SharedThrottleStorage(app.getSharedPreferences("t", Context.MODE_PRIVATE), db.dao(), ThrottleSettings.defaults());
        GeoLocationResolver resolver = new GeoLocationResolver(HOUR, 30 * 24 * HOUR, 1000f, storage, new HttpGeoApi(server.url()));

        assertEquals("10117", resolve(resolver, at(LAT, LON)).getPostalCode());
        // the stored cells answer again, without a fetch
        assertEquals(geohash.substring(0, 7), resolve(resolver, at(LAT, LON)).getName());
        // another cell with nothing stored: the last fetch is under an hour old, so none is made
        assertNull(resolve(resolver, at(48.137, 11.575)));
        assertEquals(java.util.List.of(geohash.substring(0, 5)), server.cellsAsked);
        // a location less precise than 1000 m is not resolved
        Location vague = at(LAT, LON);
        vague.setAccuracy(5000f);
        assertNull(resolve(resolver, vague));
        db.close();
    }

    @Test
    public void aReportIsDueWhenSomethingChangedOrTheIntervalPassed() {
        Application app = RuntimeEnvironment.getApplication();
        SharedThrottleStorage storage = new SharedThrottleStorage(app.getSharedPreferences("t", Context.MODE_PRIVATE), new NoopLocalStore(), ThrottleSettings.defaults());
        PlaceRecord place = new PlaceRecord("Germany", "Berlin", "Berlin", "10117", 0, 1L);
        assertTrue(storage.isRequired(false));
        storage.reportPending();
        storage.reportAccepted(place, 1, System.currentTimeMillis());
        assertTrue(storage.containsEntry(new PlaceRecord("Germany", "Berlin", "Berlin", "10117", 0, 2L)));
        assertTrue(storage.matchesStatus(1));
        assertFalse(storage.isRequired(false));
        assertTrue(storage.isRequired(true));
        storage.reportPending();
        assertTrue(storage.isRequired(false));
        storage.reportAccepted(place, 1, System.currentTimeMillis() - 25 * HOUR);
        assertTrue(storage.isRequired(false));
    }

    @Test
    public void awaitLocationTakesTimeoutPriorityMaxAge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a fix one minute old, and no provider that could give a newer one
        android.location.LocationManager manager = locatedAt(app, 60_000L);
        for (String provider : manager.getAllProviders()) {
            org.robolectric.Shadows.shadowOf(manager).setProviderEnabled(provider, false);
        }
        FusedLocationSource source = new FusedLocationSource(new NullLocationClient(), new PlatformLocationManager(manager));

        Location fresh = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> source.awaitLocation(500L, 100, 120_000L, continuation));
        assertNotNull(fresh);
        assertEquals(LAT, fresh.getLatitude(), 1e-9);
        Location old = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> source.awaitLocation(120_000L, 100, 500L, continuation));
        assertNull(old);
    }
}
