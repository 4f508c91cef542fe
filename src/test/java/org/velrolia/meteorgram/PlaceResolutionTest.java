package org.velrolia.meteorgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velrolia.meteorgram.ForecastSteps.await;
import static org.velrolia.meteorgram.ForecastSteps.shownForecast;
import static org.velrolia.meteorgram.ForecastSteps.startMainScreen;
import static org.velrolia.meteorgram.ForecastSteps.title;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.velrolia.meteorgram.common.PlaceTO;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;

import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import stubs.IpLocationServer;

/** The app's place: the device fix, IP location, saved fix or Prague, named after the nearest town. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaceResolutionTest {

    private AladinApplication app;

    @Before
    public void startApp() {
        ForecastSteps.cleanStart();
        IpLocationServer.start().report("Czechia", "South Moravian", "Brno", 49.1951, 16.6068);
        app = (AladinApplication) RuntimeEnvironment.getApplication();
        await("places imported", () -> AppState.getInstance(app).databaseReady);
    }

    @After
    public void forgetAppState() {
        AppState.instance = null;
    }

    @Test
    public void theDeviceFixNamesTheMainScreensPlace() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix(LocationManager.FUSED_PROVIDER, 49.5938, 17.2509));
        MeteorgramActivity main = startMainScreen();
        await("Olomouc's forecast shown", () -> "Olomouc".equals(title(main)) && shownForecast(main) != null);
    }

    @Test
    public void withoutADeviceFixTheIpLocationThenTheSavedFixThenPragueIsUsed() {
        PlacesSearchService places = PlacesSearchService.getInstance();
        assertEquals("Brno", resolvedName(places));

        IpLocationServer.start().reportNothing();
        assertEquals("Praha", resolvedName(places));

        LocationService.getInstance().saveLocation(fix("saved", 50.7663, 15.0543));
        assertEquals("Liberec", resolvedName(places));
    }

    private static String resolvedName(PlacesSearchService places) {
        return ((UserLocation) places.observeUserLocation(LocationService.LocationOptions.lowPower()).blockingGet()).getName();
    }

    private static Location fix(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void theNearestPlaceIsTheClosestTownAndOutsideTheAreaTheClosestBorderTown() {
        PlacesSearchService places = PlacesSearchService.getInstance();
        PlaceTO slany = places.findNearestPlace(new LonLatPoint(14.08, 50.19)); // Kladno is 4 km further
        assertEquals("Slaný", slany.name);
        assertEquals("Středočeský kraj", slany.areaName);
        assertEquals("Mikulov", places.findNearestPlace(new LonLatPoint(16.3738, 48.2082)).name); // Vienna
        assertEquals("Ústí nad Labem", places.findNearestPlace(new LonLatPoint(13.7373, 51.0504)).name); // Dresden
    }

    @Test
    public void theFirstStartImportsEveryPlaceWithItsArea() throws Exception {
        MeteorgramActivity main = startMainScreen();
        await("import saved", () -> app.getSharedPreferences("appstate", Context.MODE_PRIVATE).getBoolean("databaseReady", false));
        PlacesSearchService places = PlacesSearchService.getInstance();
        List<PlaceTO> listed;
        try (ZipInputStream zip = new ZipInputStream(main.getResources().openRawResource(R.raw.places))) {
            zip.getNextEntry();
            listed = places.readPlaces(zip);
        }
        Map<?, ?> areas = places.readAreaNames(main.getResources().openRawResource(R.raw.areas));
        assertTrue(listed.stream().allMatch(place -> areas.containsKey(place.areaCode)));
        PlaceDao dao = new PlaceDao(app);
        dao.open();
        assertEquals(listed.size(), dao.findInBounds(PlacesSearchService.boundsMin, PlacesSearchService.boundsMax).size());
        dao.close();
        assertEquals("Moravskoslezský kraj", places.searchPlaces("ostrava").get(0).areaName);
    }
}
