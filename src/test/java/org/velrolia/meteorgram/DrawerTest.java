package org.velrolia.meteorgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.meteorlib.About;

import java.util.concurrent.TimeUnit;

import stubs.ForecastServer;
import stubs.IpLocationServer;

/** The main screen's drawer: sibling apps (ids 10-13) and About (21). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DrawerTest {

    private Application app;
    private MeteorgramActivity activity;

    @Before
    public void startMainScreen() {
        ForecastServer.start(); // the main screen loads a forecast: from the stand-ins, set before the app starts
        IpLocationServer.start();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MeteorgramActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    private void clickDrawerItem(long id) {
        ListView list = activity.findViewById(R.id.drawerList);
        for (int position = 0; position < list.getCount(); position++) {
            if (list.getItemIdAtPosition(position) == id) {
                list.performItemClick(null, position, id);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no drawer item " + id);
    }

    @Test
    public void toolbarOpensTheDrawerAndAboutShowsVersionIconNameAndMailsFeedback() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) { // the slide-in runs as the screen is drawn
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer)).isDrawerOpen(GravityCompat.START));

        clickDrawerItem(MeteorGlobalConstants.MENU_ITEM_ABOUT);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(About.class.getName(), started.getComponent().getClassName());

        About about = Robolectric.buildActivity(About.class, started).setup().get();
        assertEquals("Version 1.0 (build 1)", ((TextView) about.findViewById(org.velrolia.meteorlib.R.id.TextAboutVersion)).getText().toString());
        assertEquals("Meteorgram", ((TextView) about.findViewById(org.velrolia.meteorlib.R.id.aboutAppName)).getText().toString());
        assertEquals(R.drawable.wi_day_cloud, shadowOf(((ImageView) about.findViewById(org.velrolia.meteorlib.R.id.aboutIconImage)).getDrawable()).getCreatedFromResId());

        shadowOf(about).clickMenuItem(org.velrolia.meteorlib.R.id.action_feedback);
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void siblingAppStartsWhenInstalledElseTheMarketPreviewLinksToTheStore() {
        shadowOf(app).checkActivities(true); // a missing component throws, as on a device
        clickDrawerItem(MeteorGlobalConstants.MENU_MODULE_ALADIN); // index 1: org.velrolia.radar
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(preview.isShowing());
        shadowOf(app).checkActivities(false); // a store app to take the link
        preview.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=org.velrolia.radar", shadowOf(activity).getNextStartedActivity().getDataString());

        ComponentName radar = new ComponentName("org.velrolia.radar", "org.velrolia.radar.RadarActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(radar);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(radar, new IntentFilter(Intent.ACTION_MAIN));
        shadowOf(app).checkActivities(true);
        clickDrawerItem(MeteorGlobalConstants.MENU_MODULE_ALADIN);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(radar, started.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
