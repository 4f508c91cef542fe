package de.pellatec.truth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import androidx.startup.AppInitializer;

import com.google.gson.JsonObject;

import de.pellatec.truth.external.GeoTruth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Deferred;
import stubs.GeoTruthServer;

/** GeoTruth as androidx.startup creates it and an adapter enables it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoTruthTest {

    static final double LAT = 52.5200, LON = 13.4050;

    /** A fix of the gps provider at LAT/LON, taken ageMs ago, as the last known location. */
    static LocationManager locatedAt(Application app, long ageMs) {
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis() - ageMs);
        shadowOf(manager).simulateLocation(fix);
        return manager;
    }

    static <T> T await(Deferred<T> deferred) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> deferred.await(continuation));
    }

    @Test
    public void enableSamplesResolvesAndReportsUntilDisabled() throws Exception {
        GeoTruthServer server = GeoTruthServer.start();
        server.reset();
        String geohash = GeoHash.instance.encode(LAT, LON, 8);
        server.addPlace(geohash.substring(0, 7), "DE", "10117");
        server.seeDeviceIn("Germany", "Berlin", "Berlin", "10117", 0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locatedAt(app, 1_000L);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        AppInitializer.getInstance(app).initializeComponent(GeoTruth.class);

        await(GeoTruth.enable());
        for (int i = 0; i < 200 && server.reports.isEmpty(); i++) {
            Thread.sleep(50);
        }
        await(GeoTruth.disable());

        assertEquals(java.util.List.of(geohash.substring(0, 5)), server.cellsAsked);
        assertEquals(1, server.reports.size());
        JsonObject report = server.reports.get(0);
        assertEquals(52.52, report.get("latitude_coarse").getAsDouble(), 1e-9);
        assertEquals(13.41, report.get("longitude_coarse").getAsDouble(), 1e-9);
        assertEquals("10117", report.get("postal_code").getAsString());
        assertEquals("DE", report.get("country").getAsString());
        assertEquals(app.getPackageName(), report.get("app").getAsString());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("geotruth.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT name, postal_code, country FROM ghd", null)) {
            assertTrue(rows.moveToFirst());
            assertEquals(geohash.substring(0, 7) + " 10117 DE", rows.getString(0) + " " + rows.getString(1) + " " + rows.getString(2));
            assertEquals(1, rows.getCount());
        }
    }
}
