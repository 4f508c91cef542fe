package org.velrolia.meteorgram;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.lib.ConsentManager2;

import java.util.Map;

/** Remote config (the firebase stand-in's published values) as the app's start fetches and applies it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteConfigTest {

    @After
    public void unpublish() {
        FirebaseRemoteConfig.publish(Map.of());
        AppState.instance = null;
    }

    @Test
    public void forceConsentSecsFromRemoteConfigSetsHowOftenTheConsentFormIsDue() {
        ForecastSteps.cleanStart();
        FirebaseRemoteConfig.publish(Map.of("forceConsentSecs", "60"));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ConsentManager", Context.MODE_PRIVATE).edit()
                .putLong("consentFormLastDisplayed", System.currentTimeMillis() - 120_000).commit();
        ShadowLooper.idleMainLooper(); // the fetch's completion

        assertTrue("shown 2 minutes ago, due again after 60 s (by default after a day)", ConsentManager2.getInstance().isConsentFormDue());
    }
}
