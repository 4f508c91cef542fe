package org.velrolia.meteorgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.velrolia.meteorgram.common.ForecastDataTO;
import org.velrolia.meteorgram.common.MeteogramParameter;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;
import org.velrolia.meteorgram.loader.ForecastRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubs.ForecastServer;

/** The rules under the forecast: reading the server's answer, and how old a cached forecast may be. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ForecastRulesTest {

    private static final String ANSWER = "{\"forecastTimeIso\":\"2024-07-01 14:00:00\",\"forecastLength\":3,"
            + "\"parameterValues\":{\"TEMPERATURE\":[-2.5,-1.0,0.5],\"PRECIPITATION_TOTAL\":[-0.1,0.4,1.2],"
            + "\"PRESSURE\":[101200,101150,101100],\"HUMIDITY\":[0.91,0.88,0.85]},"
            + "\"weatherIconNames\":[\"wi_cloud_rain_light\"],\"rainIntensity1\":0.1,\"rainIntensity2\":0.2,"
            + "\"rainIntensity3\":0.8,\"rainIntensity4\":2.0,\"rainIntensity5\":4.0,\"minSnowFractionToShowFlakes\":0.8}";

    private static ForecastData parse(String json) {
        return ForecastData.loadFromServerResponse(JsonDeserializer.createGson().fromJson(json, ForecastDataTO.class));
    }

    @After
    public void forgetAppState() {
        AppState.instance = null;
    }

    @Test
    public void theServersAnswerIsReadInPragueTimeWithAmountsNeverBelowZero() {
        ForecastData forecast = parse(ANSWER);
        assertEquals(1719835200000L, forecast.getForecastTime().getTime()); // 2024-07-01 12:00 UTC
        assertEquals(3, forecast.getForecastLength());
        assertEquals(-2.5f, forecast.getParamValue(0, MeteogramParameter.TEMPERATURE), 0);
        assertEquals(0f, forecast.getParamValue(0, MeteogramParameter.PRECIPITATION_TOTAL), 0);
        assertEquals(101200f, forecast.max(MeteogramParameter.PRESSURE), 0);
        assertEquals(0.85f, forecast.min(MeteogramParameter.HUMIDITY), 0);
        assertFalse(forecast.has(MeteogramParameter.CLOUDS_LOW));
        assertEquals(3, forecast.getRainIntensity(forecast.getParamValue(2, MeteogramParameter.PRECIPITATION_TOTAL)));
        assertEquals("wi_cloud_rain_light", forecast.getWeatherIconNames()[0]);
        assertFalse(forecast.isOld());
    }

    @Test
    public void aCachedForecastServesUnderTwoHoursAndWhenTheServerFailsButIsDroppedWhenOlder() {
        ForecastSteps.cleanStart();
        ForecastServer.start().setDown(true);
        Context app = RuntimeEnvironment.getApplication();
        UserLocation hourOld = place(14.44, 50.08);
        UserLocation threeHoursOld = place(16.61, 49.20);
        Map<String, ForecastData> cache = new HashMap<>();
        cache.put(hourOld.getGridPoint().toString(), parse(ANSWER));
        cache.put(threeHoursOld.getGridPoint().toString(), parse(ANSWER));
        JsonObject json = JsonParser.parseString(new JsonDeserializer().toJson(cache)).getAsJsonObject();
        String hourAgo = pragueTime(-1);
        json.getAsJsonObject(hourOld.getGridPoint().toString()).addProperty("fetchTime", hourAgo);
        json.getAsJsonObject(threeHoursOld.getGridPoint().toString()).addProperty("fetchTime", pragueTime(-3));
        app.getSharedPreferences("forecastDataCache", 0).edit().putString("cache", json.toString()).commit();

        ForecastService service = new ForecastService(RuntimeEnvironment.getApplication(), ForecastRepository.getInstance());
        assertEquals(hourAgo, format(((ForecastData) service.getForecast(hourOld).blockingGet()).getFetchTime()));
        assertEquals(hourAgo, format(((ForecastData) service.fetchForecast(hourOld, true).blockingGet()).getFetchTime()));
        assertNull(service.getCachedForecast(threeHoursOld).blockingGet());
        assertThrows(RuntimeException.class, () -> service.getForecast(threeHoursOld).blockingGet());
    }

    @Test
    public void aSavedForecastBringsNothingBackFromAnOlderOne() {
        Context app = RuntimeEnvironment.getApplication();
        parse(ANSWER).save(app);
        parse(ANSWER.replace(",\"HUMIDITY\":[0.91,0.88,0.85]", "").replace("[\"wi_cloud_rain_light\"]", "[]")).save(app);
        ForecastData loaded = ForecastData.loadFromSharedPreferences(app);
        assertNull(loaded.getParameterValues().get(MeteogramParameter.HUMIDITY));
        assertFalse(loaded.has(MeteogramParameter.HUMIDITY));
        assertEquals(0, loaded.getWeatherIconNames().length);
    }

    @Test
    public void theLastLocationInRangeIsBackAfterARestart() {
        Context app = RuntimeEnvironment.getApplication();
        AppState state = AppState.getInstance(app);
        state.lastLocationInRange = new LonLatPoint(14.44, 50.08);
        state.save(app);
        AppState.instance = null;
        assertEquals(50.08, AppState.getInstance(app).lastLocationInRange.getLat(), 1e-5);
    }

    private static UserLocation place(double lon, double lat) {
        LonLatPoint point = new LonLatPoint(lon, lat);
        return new UserLocation(point, UserLocation.lambert.lonLatToPixel(point), "place", null, null, false);
    }

    private static String pragueTime(int hoursFromNow) {
        return format(new Date(System.currentTimeMillis() / 1000 * 1000 + hoursFromNow * 3600_000L));
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
        return format.format(date);
    }
}
