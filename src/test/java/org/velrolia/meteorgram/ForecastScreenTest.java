package org.velrolia.meteorgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velrolia.meteorgram.ForecastSteps.await;
import static org.velrolia.meteorgram.ForecastSteps.shown;
import static org.velrolia.meteorgram.ForecastSteps.shownForecast;
import static org.velrolia.meteorgram.ForecastSteps.startMainScreen;
import static org.velrolia.meteorgram.ForecastSteps.title;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.lib.PermissionsActivity;
import org.velrolia.meteorgram.common.MeteogramParameter;
import org.velrolia.meteorgram.common.PlaceTO;

import java.util.Calendar;

import stubs.ForecastServer;
import stubs.IpLocationServer;

/** The main screen from the app's start: the forecast, its hour detail, refresh, chart help, the place flow it opens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForecastScreenTest {

    @Before
    public void standInServers() {
        ForecastSteps.cleanStart();
    }

    @After
    public void forgetAppState() {
        AppState.instance = null;
    }

    @Test
    public void startShowsTheForecastOfTheCurrentPlaceAndDraggingSelectsAnHour() {
        IpLocationServer.start().report("Czechia", "South Moravian", "Brno", 49.1951, 16.6068);
        MeteorgramActivity main = startMainScreen();
        await("Brno's forecast shown", () -> "Brno".equals(title(main)) && shownForecast(main) != null);
        ForecastData forecast = shownForecast(main);
        assertEquals(DateFormatter.formatDay(main, forecast.getFetchTime(), forecast.getForecastTime()) + " "
                + DateFormatter.formatTime(forecast.getForecastTime()), main.getSupportActionBar().getSubtitle().toString());

        ViewGroup charts = main.findViewById(R.id.charts);
        View screen = main.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int i = 1; i < charts.getChildCount(); i += 2) {
            View chart = ((ViewGroup) charts.getChildAt(i)).getChildAt(0);
            Bitmap drawn = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
            chart.draw(new Canvas(drawn));
            int iconBand = 2 * WeatherIcons.loadWeatherIcons(main.getResources()).get("wi_day").getHeight();
            assertTrue("chart " + i / 2 + " draws its weather icons", painted(drawn, 0, iconBand) > 0.05);
            // the share varies with the stand-in's weather, which follows the clock (0.198 seen)
            assertTrue("chart " + i / 2 + " draws its values", painted(drawn, iconBand, drawn.getHeight()) > 0.1);
        }

        View overlay = ((ViewGroup) charts.getChildAt(1)).getChildAt(1);
        int hour = 10;
        float x = 1 + hour * overlay.getWidth() / (float) (forecast.getForecastLength() - 1);
        float y = overlay.getHeight() - 10;
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0));
        Calendar time = Calendar.getInstance();
        time.setTime(forecast.getForecastTime());
        time.add(Calendar.HOUR_OF_DAY, hour);
        String values = ((TextView) main.findViewById(R.id.hourValues)).getText().toString();
        assertTrue(values, values.contains(DateFormatter.formatTime(time.getTime())));
        assertTrue(values, values.contains("temperature: "
                + NumberFormatter.formatFloat(forecast.getParamValue(hour, MeteogramParameter.TEMPERATURE)) + " degrees Celsius"));
        assertTrue(values, values.contains("wind speed: "
                + NumberFormatter.formatFloat(forecast.getParamValue(hour, MeteogramParameter.WIND_SPEED)) + " m/s"));
        assertTrue(values, values.contains("clouds total: "
                + NumberFormatter.formatFloat(forecast.getParamValue(hour, MeteogramParameter.CLOUDS_TOTAL) * 100) + " %"));
        assertEquals(values, 1, values.split("precipitation total:", -1).length - 1);
    }

    @Test
    public void declinedLocationReturnsToTheForecastAndTheFlowStaysClosed() {
        IpLocationServer.start().report("Czechia", "South Moravian", "Brno", 49.1951, 16.6068);
        RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper(); // the partners, to be asked for, from the remote config's fetch
        MeteorgramActivity main = startMainScreen();
        await("forecast shown", () -> shownForecast(main) != null);
        Intent flow = ScreenSteps.nextStarted(main); // opened by the main screen itself
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, flow).setup().get();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.consent_secondary_button).performClick();
        ForecastViewModel.ScreenState before = shown(main);
        ScreenSteps.returnResult(main, flow, screen);

        await("forecast reloaded", () -> shown(main) != before);
        ShadowLooper.idleMainLooper();
        assertNull("the flow stays closed", shadowOf(main).getNextStartedActivityForResult());
    }

    /** Share of the rows' pixels that are painted (not transparent). */
    private static double painted(Bitmap bitmap, int top, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if ((bitmap.getPixel(x, y) >>> 24) != 0) {
                    count++;
                }
            }
        }
        return count / (double) ((bottom - top) * bitmap.getWidth());
    }

    @Test
    public void refreshReloadsTheForecastAndShowsTheCachedOneWhileTheServerIsDown() {
        PlaceTO praha = new PlaceTO();
        praha.name = "Praha";
        praha.latitude = 50.0755f;
        praha.longitude = 14.4378f;
        AppState.getInstance(RuntimeEnvironment.getApplication()).getDataStore()
                .setUserLocation(PlacesSearchService.getInstance().toUserLocation(praha));
        MeteorgramActivity main = startMainScreen();
        await("forecast shown", () -> shownForecast(main) != null);
        ForecastData first = shownForecast(main);
        int answered = ForecastServer.start().answered();

        shadowOf(main).clickMenuItem(R.id.action_refresh);
        await("forecast reloaded", () -> shownForecast(main) != first);
        assertEquals(answered + 1, ForecastServer.start().answered());
        ForecastData reloaded = shownForecast(main);

        ForecastServer.start().setDown(true);
        ForecastViewModel.ScreenState before = shown(main);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        await("reload ended", () -> shown(main) != before);
        assertSame(reloaded, shownForecast(main));
        assertEquals(View.GONE, main.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void refreshWithoutLocationPermissionWhileTheFirstLoadRunsLetsThatLoadEnd() {
        // follows the device, with no location permission granted
        ActivityController<MeteorgramActivity> screen = Robolectric.buildActivity(MeteorgramActivity.class).create();
        MeteorgramActivity main = screen.get();
        shadowOf(main).clickMenuItem(R.id.action_refresh); // before the first load, begun in onCreate, has ended
        screen.start().postCreate(null).resume().visible();

        ForecastViewModel model = new ViewModelProvider(main).get(ForecastViewModel.class);
        await("the first load ends", () -> Boolean.FALSE.equals(model.getLoading().getValue()));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
        assertTrue("its forecast is shown", shownForecast(main) != null);
    }

    @Test
    public void withTheServerDownAndNoCachedForecastTheErrorShows() {
        ForecastServer.start().setDown(true);
        IpLocationServer.start().report("Czechia", "South Moravian", "Brno", 49.1951, 16.6068);
        MeteorgramActivity main = startMainScreen();
        await("error shown", () -> main.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertNull(shownForecast(main));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void aChartTitleOpensItsHelp() {
        MeteorgramActivity main = startMainScreen();
        ViewGroup charts = main.findViewById(R.id.charts);
        charts.getChildAt(6).performClick();
        ShadowLooper.idleMainLooper();

        ChartHintFragment hint = (ChartHintFragment) main.getSupportFragmentManager().findFragmentByTag("hint" + ChartHintFragment.DIALOG_CHART_INFO_PRESSURE);
        Dialog dialog = hint.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.charttitle_pressure), ((TextView) dialog.findViewById(R.id.chartInfoTitle)).getText().toString());
        assertEquals(main.getString(R.string.chartinfo_pressure), ((TextView) dialog.findViewById(R.id.chartInfoText)).getText().toString());
        assertTrue(AppState.getInstance(main).chartHintsShown.contains(ChartHintFragment.DIALOG_CHART_INFO_PRESSURE));
    }
}
