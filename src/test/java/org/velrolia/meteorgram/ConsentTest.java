package org.velrolia.meteorgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velrolia.meteorgram.ScreenSteps.nextStarted;
import static org.velrolia.meteorgram.ScreenSteps.returnResult;
import static org.velrolia.meteorgram.ScreenSteps.row;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.Layout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.lib.ConsentManager2;
import org.velrolia.lib.PermissionsActivity;
import org.velrolia.lib.analytics.Analytics;
import org.velrolia.meteorgram.widget.SelectLocationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Location access and partner consent through lib.PermissionsActivity, as the app's screens open
 * it. A test partner stands in for the app's own, so the stored grant is one known id and granting
 * it switches on none of the app's partners.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConsentTest {

    private static final int ONE_DAY = 60 * 60 * 24;

    private AladinApplication app;
    private MeteorgramActivity main;
    private final List<String> events = new ArrayList<>();

    @Before
    public void startMainScreen() {
        ForecastSteps.cleanStart(); // the app's static singletons, as a new process has them
        app = (AladinApplication) RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MeteorgramActivity.class).setup().get();
    }

    @After
    public void forgetStaticState() {
        Analytics.init(app, null);
        AppState.instance = null;
    }

    private static ConsentManager2.Partner partner(String id) {
        return new ConsentManager2.Partner(id) {
            @Override
            public List<ConsentManager2.PartnerInfo> getItems(Context context) {
                return List.of(new ConsentManager2.PartnerInfo(id, "network quality data"));
            }
        };
    }

    private PermissionsActivity open(Intent consentIntent) {
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, consentIntent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.consent_title)).getText().toString();
    }

    /** Each text shows whole, with no word broken over two lines, and so does each button. */
    private static void assertShownWhole(Activity screen) {
        ShadowLooper.idleMainLooper();
        for (int id : new int[]{R.id.consent_title, R.id.consent_message, R.id.consent_primary_button, R.id.consent_secondary_button}) {
            TextView view = screen.findViewById(id);
            Rect shown = new Rect();
            assertTrue(view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight());
            Layout lines = view.getLayout();
            for (int line = 0; line + 1 < lines.getLineCount(); line++) {
                assertTrue(view.getText() + " breaks in a word", Character.isWhitespace(view.getText().charAt(lines.getLineEnd(line) - 1)));
            }
        }
    }

    private Intent refreshWithoutLocationAccess() {
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        ShadowLooper.idleMainLooper();
        Intent consentIntent = nextStarted(main);
        assertEquals(PermissionsActivity.class.getName(), consentIntent.getComponent().getClassName());
        assertEquals("NORMAL", consentIntent.getStringExtra("consentMode"));
        return consentIntent;
    }

    @Test
    public void mainScreenAsksForLocationThenConsentAndStoresTheGrant() throws InterruptedException {
        ConsentManager2.getInstance().setPartners(ONE_DAY, List.of(partner("netcheck")));
        ScreenSteps.markMainScreenIdle(main);
        Intent consentIntent = refreshWithoutLocationAccess();
        PermissionsActivity screen = open(consentIntent);
        assertEquals(app.getString(R.string.consent_location_title), title(screen));
        assertShownWhole(screen);

        screen.findViewById(R.id.consent_primary_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        Thread.sleep(600); // the user reads the system dialog (answers within 500 ms mean "no dialog shown")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.FUSED_PROVIDER); // a fix for the main screen's reload
        here.setLatitude(49.2);
        here.setLongitude(16.6);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.FUSED_PROVIDER, here);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.consent_title), title(screen));
        assertShownWhole(screen);

        screen.findViewById(R.id.consent_primary_button).performClick();
        assertEquals("netcheck", app.getSharedPreferences("ConsentManager", Context.MODE_PRIVATE).getString("grantedPartnerIds", null));
        returnResult(main, consentIntent, screen);
        ScreenSteps.awaitMainScreenReloaded(main);

        ConsentManager2.init(app); // the next start reads the grant back
        ConsentManager2.getInstance().setPartners(ONE_DAY, List.of(partner("netcheck")));
        assertTrue(ConsentManager2.getInstance().isGranted("netcheck"));
        assertFalse(ConsentManager2.getInstance().getConsentStatus(app).shouldShowConsent());
    }

    @Test
    public void rejectedConsentIsLoggedAndNotAskedAgainWithinADay() {
        Analytics.init(app, (name, params) -> events.add(name));
        ConsentManager2.getInstance().setPartners(ONE_DAY, List.of(partner("netcheck")));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(main).clickMenuItem(R.id.action_place);
        Intent chooserIntent = nextStarted(main);
        SelectLocationActivity chooser = Robolectric.buildActivity(SelectLocationActivity.class, chooserIntent).setup().get();
        row(chooser.findViewById(R.id.results), 0).performClick();

        Intent consentIntent = nextStarted(chooser);
        PermissionsActivity screen = open(consentIntent);
        assertEquals(app.getString(R.string.consent_title), title(screen));
        screen.findViewById(R.id.consent_secondary_button).performClick();

        assertEquals(List.of("consent_rejected", "consent_dialog_displayed"), events);
        SharedPreferences stored = app.getSharedPreferences("ConsentManager", Context.MODE_PRIVATE);
        assertEquals("", stored.getString("grantedPartnerIds", null));
        assertTrue(stored.contains("consentFormLastDisplayed"));
        assertFalse(ConsentManager2.getInstance().getConsentStatus(app).shouldShowConsent());
        returnResult(chooser, consentIntent, screen);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test
    public void locationAnsweredWithoutADialogLeadsToTheAppSettings() {
        PermissionsActivity screen = open(refreshWithoutLocationAccess());
        screen.findViewById(R.id.consent_primary_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.consent_settings_title), title(screen));

        screen.findViewById(R.id.consent_primary_button).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void consentFormIsDueAgainOneDayAfterItWasShown() {
        ConsentManager2 consent = ConsentManager2.getInstance();
        SharedPreferences stored = app.getSharedPreferences("ConsentManager", Context.MODE_PRIVATE);
        assertTrue("never shown", consent.isConsentFormDue());
        stored.edit().putLong("consentFormLastDisplayed", System.currentTimeMillis() - (ONE_DAY - 60) * 1000L).commit();
        assertFalse(consent.isConsentFormDue());
        stored.edit().putLong("consentFormLastDisplayed", System.currentTimeMillis() - (ONE_DAY + 60) * 1000L).commit();
        assertTrue(consent.isConsentFormDue());
    }
}
