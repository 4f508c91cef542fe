package org.velrolia.meteorgram.widget;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewAnimator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.velrolia.meteorgram.ForecastSteps;
import org.velrolia.meteorgram.LocationService;
import org.velrolia.meteorgram.MeteorgramActivity;
import org.velrolia.meteorgram.R;
import org.velrolia.meteorgram.UserLocation;
import org.velrolia.meteorgram.common.PlaceTO;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The home-screen widget as Android drives it: the launcher (ShadowAppWidgetManager), the system's
 * broadcasts to the manifest's receivers, LocationManager and WorkManager's real runtime, with the
 * forecast and IP-location stand-ins from stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    private static final int ID = 7;
    private final ComponentName provider = new ComponentName("org.velrolia.meteorgram", AladinWidgetProvider.class.getName());
    private Application app;
    private AppWidgetManager widgets;

    @Before
    public void startProcess() {
        // a new process: none of the singletons an earlier test of this sandbox left
        ForecastSteps.cleanStart();
        ReflectionHelpers.setStaticField(AladinWidgetUpdater.class, "instance", null);
        ReflectionHelpers.setStaticField(AladinWidgetConfigStore.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
    }

    @After
    public void stopWork() {
        WorkManager.getInstance(app).cancelAllWork();
    }

    private static UserLocation brno() {
        LonLatPoint at = new LonLatPoint(16.6068, 49.1951);
        return new UserLocation(at, UserLocation.lambert.lonLatToPixel(at), "Brno", "Jihomoravský kraj", PlaceTO.PlaceType.CITY, false);
    }

    private WorkInfo work(String name) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
        return infos.isEmpty() ? null : infos.get(0);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void addingAWidgetStoresItsPlaceAfterThePermissionAndSchedulesItsRefresh() throws Exception {
        // the launcher reads the configure activity from the provider's appwidget-provider XML
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.next() != XmlResourceParser.START_TAG) { }
        String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        widgets.bindAppWidgetIdIfAllowed(ID, provider);
        Activity chooser = Robolectric.buildActivity(SelectLocationActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, configure).putExtra(EXTRA_APPWIDGET_ID, ID)).setup().get();
        ShadowLooper.idleMainLooper();

        // "current location" asks for the location permission first
        ((RecyclerView) chooser.findViewById(R.id.results)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent asked = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(AladinWidgetPermissionsActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(chooser).receiveResult(asked, Activity.RESULT_OK, new Intent());

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(ID, shadowOf(chooser).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, 0));
        assertTrue(AladinWidgetConfigStore.getInstance(app).loadConfig(ID).getPlace().isActualPosition());
        assertNotNull(work("RefreshWidgetsNow_" + ID));
    }

    @Test
    public void anUpdateRendersTheMeteogramAndPushesTheWidgetsViews() throws Exception {
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110);
        widgets.bindAppWidgetIdIfAllowed(ID, provider, size);
        AladinWidgetUpdater.getInstance(app).setWidgetLocation(ID, brno(), WidgetType.W4x1);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {ID}));
        String now = "RefreshWidgetsNow_" + ID;
        await(() -> work(now) != null && work(now).getState().isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, work(now).getState());
        assertNotNull(work("RefreshWidgetsPeriodic"));

        Bitmap png = BitmapFactory.decodeFile(new File(app.getCacheDir(), "widget/wg_" + ID + ".png").getPath());
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals((int) (250 * density), png.getWidth());
        assertEquals((int) (110 * density), png.getHeight());
        assertFalse("a chart is drawn", png.sameAs(Bitmap.createBitmap(png.getWidth(), png.getHeight(), Bitmap.Config.ARGB_8888)));

        // the launcher's view: the stack's item shows the PNG through the FileProvider URI, and
        // tapping it sends the click template with the item's fill-in to the widget receiver
        AdapterViewAnimator stack = shadowOf(widgets).getViewFor(ID).findViewById(R.id.stack_view);
        View item = ((ViewGroup) stack.getCurrentView()).getChildAt(0);
        assertEquals(png.getWidth(), ((ImageView) item.findViewById(R.id.widgetImageView)).getDrawable().getIntrinsicWidth());
        stack.performItemClick(stack.getCurrentView(), 0, 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent click = sent.get(sent.size() - 1);
        assertEquals("org.velrolia.meteorgram.ACTION_WIDGET_CLICK", click.getAction());
        assertEquals(AladinWidgetReceiver.class.getName(), click.getComponent().getClassName());
        assertEquals(ID, click.getIntExtra(EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void aClickOpensTheMainScreenOnTheWidgetsPlace() throws Exception {
        widgets.bindAppWidgetIdIfAllowed(ID, provider);
        AladinWidgetUpdater.getInstance(app).setWidgetLocation(ID, brno(), WidgetType.W4x1);
        // what the launcher sends: the item's fill-in merged into the stack's click template
        app.sendBroadcast(new Intent("org.velrolia.meteorgram.ACTION_WIDGET_CLICK").setComponent(new ComponentName(app, AladinWidgetReceiver.class))
                .putExtra(EXTRA_APPWIDGET_ID, ID).putExtra("org.velrolia.meteorgram.EXTRA_CLICK_TYPE", "GO_TO_APP"));
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MeteorgramActivity.class.getName(), open.getComponent().getClassName());

        MeteorgramActivity main = Robolectric.buildActivity(MeteorgramActivity.class, open).setup().get();
        await(() -> "Brno".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        assertEquals("Brno", String.valueOf(main.getSupportActionBar().getTitle()));
    }

    @Test
    public void aLocationFixIsSavedAndRefreshesTheCurrentPositionWidgets() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        widgets.bindAppWidgetIdIfAllowed(ID, provider);
        // a current-position widget asks for fused updates sent to LocationService's PendingIntent
        AladinWidgetUpdater.getInstance(app).setWidgetLocation(ID, new UserLocation(null, null, "here", null, PlaceTO.PlaceType.CITY, true), WidgetType.W4x1);
        Location fix = new Location(LocationManager.FUSED_PROVIDER);
        fix.setLatitude(49.1951);
        fix.setLongitude(16.6068);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        assertEquals(49.1951, ((Location) LocationService.getInstance().savedLocation().blockingGet()).getLatitude(), 1e-5);
        assertNotNull(work("RefreshWidgetsNow_" + ID));
    }

    @Test
    public void deletingAWidgetForgetsItsPlace() {
        widgets.bindAppWidgetIdIfAllowed(ID, provider);
        AladinWidgetUpdater.getInstance(app).setWidgetLocation(ID, brno(), WidgetType.W4x1);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider).putExtra(EXTRA_APPWIDGET_ID, ID));
        ShadowLooper.idleMainLooper();
        assertNull(AladinWidgetConfigStore.getInstance(app).loadConfig(ID));
    }
}
