package org.velrolia.meteorgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;


import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obrazo.sdk.workers.TrackingManager;
import com.tutelatechnologies.sdk.framework.TutelaSDKFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.velrolia.events.EventApi;
import org.velrolia.events.EventService;
import org.velrolia.lib.ConsentManager2;
import org.velrolia.lib.partnerproxy.PartnerProxy;
import org.velrolia.meteorgram.partners.Tutela;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The partners (EventApi, Tutela, ObraZo) that the app's start hands to PartnerProxy and consent. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PartnersTest {

    private Application app;

    @Before
    public void freshProcess() {
        ForecastSteps.cleanStart();
        TutelaSDKFactory.getTheSDK().started = false;
        EventService.stop();
        ForecastSteps.freshProcessLifecycle();
    }

    /** Starts the app with both partners' rollout percentage in remote config. */
    private void startApp(String percentage) {
        FirebaseRemoteConfig.publish(Map.of("tutelaPercentage", percentage, "eventsApiPercentage", percentage, "obrazoPercentage", percentage));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void unpublish() {
        FirebaseRemoteConfig.publish(Map.of());
        AppState.instance = null;
    }

    private static boolean tutelaStarted() {
        return TutelaSDKFactory.getTheSDK().started;
    }

    private static boolean obrazoMeasuring() {
        return ReflectionHelpers.getStaticField(TrackingManager.class, "measuring") != null;
    }

    private static boolean eventApiStarted() {
        return !(EventService.getInstance() instanceof EventService.Dummy);
    }

    private static void consent(boolean granted) {
        ConsentManager2.getInstance().updateGrants(Set.of(Tutela.ID, EventApi.ID, "obrazo"), granted);
        PartnerProxy.getInstance().refreshPartners(); // as the consent screen does when it closes
    }

    @Test
    public void partnersStartInTheForegroundAndTutelaStopsInTheBackground() {
        startApp("100");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConsentManager2.getInstance().updateGrants(Set.of(Tutela.ID, EventApi.ID, "obrazo"), true);
        ActivityController<MeteorgramActivity> main = Robolectric.buildActivity(MeteorgramActivity.class).setup();
        ShadowLooper.idleMainLooper(); // the remote config fetch's completion
        assertTrue(tutelaStarted());
        assertTrue(eventApiStarted());
        assertTrue(obrazoMeasuring());

        main.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // ProcessLifecycleOwner's 700 ms
        assertFalse(tutelaStarted());
        assertFalse(obrazoMeasuring());
        assertTrue("EventApi runs in the background too", eventApiStarted());
    }

    @Test
    public void consentStartsAndStopsThemAndEventApiNeedsLocationPermissionNotConsent() {
        startApp("100");
        Robolectric.buildActivity(MeteorgramActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertFalse(eventApiStarted());
        assertEquals("the consent form asks for all four", Set.of(Tutela.ID, EventApi.ID, "obrazo", "bravovia"), ConsentManager2.getInstance().getConsentStatus(app).askPartnerIds);

        consent(true);
        assertFalse("EventApi needs location permission", eventApiStarted());
        assertFalse("Tutela too", tutelaStarted());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PartnerProxy.getInstance().refreshPartners();
        assertTrue(tutelaStarted());
        assertTrue(eventApiStarted());

        consent(false);
        assertFalse(tutelaStarted());
        assertTrue("EventApi runs without consent", eventApiStarted());
    }

    @Test
    public void obrazoStoresTheDevicesLocationOnceItHasAFix() {
        startApp("100");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConsentManager2.getInstance().updateGrants(Set.of("obrazo"), true);
        Robolectric.buildActivity(MeteorgramActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.0755);
        fix.setLongitude(14.4378);
        fix.setTime(System.currentTimeMillis());
        ForecastSteps.await("the stored measurement carries the fix", () -> {
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix); // the device's fixes
            return app.getSharedPreferences("com.obrazo.sdk", Context.MODE_PRIVATE).getString("measurement", "").endsWith(";location=50.0755,14.4378");
        });
        consent(false); // its measuring stops
    }

    @Test
    public void noPartnerRunsOutsideItsRollout() {
        startApp("0");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MeteorgramActivity.class).setup();
        ShadowLooper.idleMainLooper();
        consent(true);
        assertFalse(tutelaStarted());
        assertFalse(eventApiStarted());
    }

    @Test
    public void rolloutAdmitsBucketsBelowThePriorityClampedTo0To100() {
        startApp("0");
        app.getSharedPreferences("partnerproxy", Context.MODE_PRIVATE).edit().putInt("magicNumber", 30).commit();
        ReflectionHelpers.setStaticField(PartnerProxy.class, "instance", null);
        Tutela tutela = new Tutela();
        PartnerProxy.init(app, tutela);
        PartnerProxy proxy = PartnerProxy.getInstance();
        assertEquals("priority 0 until set", List.of(), proxy.getEnabledPartners());
        proxy.setPriority(Tutela.ID, 30);
        assertEquals(List.of(), proxy.getEnabledPartners());
        proxy.setPriority(Tutela.ID, 31);
        assertEquals(List.of(tutela), proxy.getEnabledPartners());
        assertThrows(IllegalArgumentException.class, () -> proxy.setPriority("unknown", 100));

        app.getSharedPreferences("partnerproxy", Context.MODE_PRIVATE).edit().putInt("magicNumber", 100).commit();
        ReflectionHelpers.setStaticField(PartnerProxy.class, "instance", null);
        PartnerProxy.init(app, tutela);
        PartnerProxy.getInstance().setPriority(Tutela.ID, 101);
        assertEquals("101 is clamped to 100, not above bucket 100", List.of(), PartnerProxy.getInstance().getEnabledPartners());
    }
}
