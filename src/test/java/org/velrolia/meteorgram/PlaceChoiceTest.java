package org.velrolia.meteorgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velrolia.meteorgram.ScreenSteps.await;
import static org.velrolia.meteorgram.ScreenSteps.nextStarted;
import static org.velrolia.meteorgram.ScreenSteps.returnResult;
import static org.velrolia.meteorgram.ScreenSteps.row;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.velrolia.meteorgram.common.PlaceTO;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;
import org.velrolia.meteorgram.widget.SelectLocationActivity;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Choosing the app's place from the main screen: place search, current location, manual
 * coordinates, forgetting a saved place.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaceChoiceTest {

    private AladinApplication app;
    private MeteorgramActivity main;
    private Intent chooserIntent;

    @Before
    public void startApp() {
        // AppState is a static singleton; one left by an earlier test in this sandbox would skip
        // the places import of this app start.
        AppState.instance = null;
        app = (AladinApplication) RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MeteorgramActivity.class).setup().get();
        await("places imported", () -> AppState.getInstance(app).databaseReady);
    }

    @After
    public void forgetAppState() {
        AppState.instance = null;
    }

    private SelectLocationActivity openChooser() {
        shadowOf(main).clickMenuItem(R.id.action_place);
        chooserIntent = nextStarted(main);
        return Robolectric.buildActivity(SelectLocationActivity.class, chooserIntent).setup().get();
    }

    private AppSettings settings() {
        return AppState.getInstance(app).getDataStore();
    }

    @Test
    public void foundPlaceIsSavedAndBecomesTheAppsPlace() {
        SelectLocationActivity chooser = openChooser();
        ScreenSteps.markMainScreenIdle(main);
        ((EditText) chooser.findViewById(R.id.placeInput)).setText("usti");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        RecyclerView results = chooser.findViewById(R.id.results);
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Ústí nad Labem", ((TextView) row(results, 0).findViewById(R.id.text1)).getText().toString());
        assertEquals("Ústecký kraj", ((TextView) row(results, 0).findViewById(R.id.text2)).getText().toString());
        row(results, 0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        AppSettings stored = AppSettings.load(app);
        assertEquals("Ústí nad Labem", stored.userLocation.getName());
        assertFalse(stored.actualUserLocation);
        assertEquals(1, stored.presetLocations.size());
        assertEquals("Ústí nad Labem", stored.presetLocations.get(0).getName());
        returnResult(main, chooserIntent, chooser);
        ScreenSteps.awaitMainScreenReloaded(main);
    }

    @Test
    public void currentLocationAsksForLocationAccessThenFollowsTheDevice() {
        settings().setUserLocation(PlacesSearchService.getInstance().toUserLocation(place("Brno", 49.19, 16.61)));
        SelectLocationActivity chooser = openChooser();
        row(chooser.findViewById(R.id.results), 0).performClick();

        Intent ask = nextStarted(chooser);
        assertEquals(org.velrolia.lib.PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("NORMAL", ask.getStringExtra("consentMode"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity permissions = Robolectric.buildActivity(org.velrolia.lib.PermissionsActivity.class, ask).setup().get();
        ShadowLooper.idleMainLooper();
        permissions.findViewById(R.id.consent_primary_button).performClick(); // the partners' consent, asked after location
        returnResult(chooser, ask, permissions);

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
        assertTrue(AppSettings.load(app).actualUserLocation);
        assertTrue(AppSettings.load(app).presetLocations.isEmpty());
    }

    @Test
    public void swipedSavedPlaceIsForgotten() throws Exception {
        settings().addPresetLocation(PlacesSearchService.getInstance().toUserLocation(place("Brno", 49.19, 16.61)));
        AppState.getInstance(app).save(app);
        SelectLocationActivity chooser = openChooser();
        RecyclerView results = chooser.findViewById(R.id.results);
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callbackField.get(results.getItemDecorationAt(0));

        assertEquals(0, swipe.getMovementFlags(results, results.getChildViewHolder(row(results, 1))));
        RecyclerView.ViewHolder saved = results.getChildViewHolder(row(results, 2));
        assertTrue(swipe.getMovementFlags(results, saved) != 0);
        swipe.onSwiped(saved, ItemTouchHelper.LEFT);

        assertEquals(2, results.getAdapter().getItemCount());
        assertTrue(AppSettings.load(app).presetLocations.isEmpty());
    }

    @Test
    public void manualCoordinatesBecomeAManualPlace() {
        SelectLocationActivity chooser = openChooser();
        row(chooser.findViewById(R.id.results), 1).performClick();
        Intent manualIntent = nextStarted(chooser);
        ManualLocationActivity manual = Robolectric.buildActivity(ManualLocationActivity.class, manualIntent).setup().get();

        fill(manual, "49,5", "17.25", "Chata");
        returnResult(chooser, manualIntent, manual);

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        UserLocation chosen = AppSettings.load(app).userLocation;
        assertEquals("Chata", chosen.getName());
        assertEquals(PlaceTO.PlaceType.MANUAL, chosen.getPlaceType());
        assertEquals(49.5, chosen.getLonLatPoint().getLat(), 1e-6);
        assertEquals(17.25, chosen.getLonLatPoint().getLon(), 1e-6);
        assertFalse(AppSettings.load(app).actualUserLocation);
    }

    @Test
    public void coordinatesOutsideTheServiceAreaAreRefused() {
        ManualLocationActivity manual = Robolectric.buildActivity(ManualLocationActivity.class).setup().get();
        fill(manual, "52.5", "14.4", "");
        assertEquals(app.getString(R.string.manual_out_of_range), ShadowToast.getTextOfLatestToast());
        assertFalse(manual.isFinishing());
    }

    @Test
    public void emptyOrNonNumericCoordinatesAreRefused() {
        ManualLocationActivity manual = Robolectric.buildActivity(ManualLocationActivity.class).setup().get();
        fill(manual, "", "abc", "Chata");
        assertEquals("Bad value", ((EditText) manual.findViewById(R.id.latitudeEdit)).getError().toString());
        assertEquals("Bad value", ((EditText) manual.findViewById(R.id.longitudeEdit)).getError().toString());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(manual.isFinishing());
    }

    @Test
    public void serviceAreaIncludesItsEdges() {
        assertTrue(PlacesSearchService.isInBounds(new LonLatPoint(11.98, 48.40)));
        assertTrue(PlacesSearchService.isInBounds(new LonLatPoint(19.78, 51.05)));
        assertFalse(PlacesSearchService.isInBounds(new LonLatPoint(11.97, 50.0)));
        assertFalse(PlacesSearchService.isInBounds(new LonLatPoint(15.0, 51.06)));
    }

    @Test
    public void prefixSearchIgnoresDiacriticsAndCase() {
        PlacesSearchService search = PlacesSearchService.getInstance();
        assertEquals(List.of("Plzeň"), names(search.searchPlaces("plzen")));
        assertEquals(List.of("Plzeň"), names(search.searchPlaces(" PLZEŇ")));
        assertEquals(List.of("Ústí nad Labem", "Ústí nad Orlicí"), names(search.searchPlaces("Ústí nad")));
        assertTrue(search.searchPlaces("labem").isEmpty());
    }

    private static List<String> names(List<PlaceTO> places) {
        List<String> names = new ArrayList<>();
        for (PlaceTO place : places) {
            names.add(place.name);
        }
        return names;
    }

    private static PlaceTO place(String name, double lat, double lon) {
        PlaceTO place = new PlaceTO();
        place.name = name;
        place.latitude = lat;
        place.longitude = lon;
        place.placeType = PlaceTO.PlaceType.CITY;
        return place;
    }

    private static void fill(ManualLocationActivity manual, String lat, String lon, String name) {
        ((EditText) manual.findViewById(R.id.latitudeEdit)).setText(lat);
        ((EditText) manual.findViewById(R.id.longitudeEdit)).setText(lon);
        ((EditText) manual.findViewById(R.id.nameEdit)).setText(name);
        manual.findViewById(R.id.save).performClick();
    }
}
