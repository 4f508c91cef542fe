// Stands in for the forecast server (ForecastRepository: GET .../meteorgram/endpoint-v2/getWeatherInfo,
// reached through DomainFailoverInterceptor's hosts); it computes a plausible ForecastDataTO answer
// from the request's coordinates and the current time. start() sets -Dmeteorgram.forecastUrl to its url().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ForecastServer {

    public static final String PATH = "/meteorgram/endpoint-v2/getWeatherInfo";
    static final int HOURS = 48;
    private static final ZoneId PRAGUE = ZoneId.of("Europe/Prague");

    private static ForecastServer running;

    private final HttpServer server;
    private final AtomicInteger answered = new AtomicInteger();
    private volatile boolean down;

    private ForecastServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /**
     * Starts the server once (ephemeral port on 127.0.0.1), points the app's forecast host at it
     * (-Dmeteorgram.forecastUrl, read when the app starts) and returns it.
     */
    public static synchronized ForecastServer start() {
        if (running == null) {
            try {
                running = new ForecastServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("meteorgram.forecastUrl", running.url());
        return running;
    }

    /** Scheme, host and port, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** While down, every request is answered 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Forecasts answered so far. */
    public int answered() {
        return answered.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI());
            if (down || !query.containsKey("latitude") || !query.containsKey("longitude")) {
                exchange.sendResponseHeaders(down ? 503 : 400, -1);
                return;
            }
            byte[] body = answer(Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude")),
                    ZonedDateTime.now(PRAGUE)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            answered.incrementAndGet();
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> result = new LinkedHashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return result;
    }

    /**
     * The ForecastDataTO JSON for a place and a moment: hourly steps from the current hour
     * (Europe/Prague wall-clock time), temperature in degrees C, PRESSURE in Pa, HUMIDITY and
     * CLOUDS_* as 0..1, WIND_* in m/s and degrees, precipitation in kg/m^2 per hour, and one
     * weather icon (wi_*) per three hours.
     */
    static String answer(double lat, double lon, ZonedDateTime now) {
        ZonedDateTime start = now.truncatedTo(ChronoUnit.HOURS);
        long epochHour = start.toEpochSecond() / 3600;
        String[] names = {"TEMPERATURE", "APPARENT_TEMPERATURE", "PRESSURE", "HUMIDITY", "WIND_SPEED",
                "WIND_DIRECTION", "WIND_GUST_SPEED", "WIND_GUST_DIRECTION", "PRECIPITATION_TOTAL",
                "PRECIPITATION_SNOW", "PRECIPITATION_TOTAL_SURROUNDINGS_MAX", "PRECIPITATION_TOTAL_SURROUNDINGS_AVG",
                "CLOUDS_LOW", "CLOUDS_MEDIUM", "CLOUDS_HIGH", "CLOUDS_TOTAL"};
        float[][] v = new float[names.length][HOURS];
        for (int i = 0; i < HOURS; i++) {
            ZonedDateTime t = start.plusHours(i);
            double h = epochHour + i;                       // hours since 1970, for the weather waves
            double season = -Math.cos(2 * Math.PI * (t.getDayOfYear() - 15) / 365.25); // -1 mid-January .. 1 mid-July
            double low = clamp(0.45 + 0.55 * Math.sin(2 * Math.PI * h / 41 + lon * 0.9 + lat * 0.4));
            double medium = clamp(0.35 + 0.6 * Math.sin(2 * Math.PI * h / 53 + lon * 0.5 + 1.3));
            double high = clamp(0.3 + 0.5 * Math.sin(2 * Math.PI * h / 29 + lat * 0.7 + 2.1));
            double total = 1 - (1 - low) * (1 - medium) * (1 - high);
            // the day's swing is smaller under clouds; warmest at 15:00, coldest around 03:00
            double daily = (4 + 2 * season) * (1 - 0.6 * low) * Math.cos(2 * Math.PI * (t.getHour() - 15) / 24.0);
            double temp = 8.5 - 0.7 * (lat - 50) - 0.3 * (lon - 15) * (season < 0 ? 1 : 0)
                    + 10 * season + daily + 2.5 * Math.sin(2 * Math.PI * h / 97 + lon);
            double wind = 1.5 + 3 * (1 + Math.sin(2 * Math.PI * h / 37 + lat)) + 1.5 * Math.max(0, Math.cos(2 * Math.PI * (t.getHour() - 14) / 24.0));
            double direction = (250 + 70 * Math.sin(2 * Math.PI * h / 61 + lon) + 360) % 360;
            double rain = Math.max(0, (low + medium) / 2 - 0.6) * 6 * (0.7 + 0.3 * Math.sin(h * 1.7 + lon));
            double snowShare = temp <= -1 ? 1 : temp >= 2 ? 0 : (2 - temp) / 3;
            v[0][i] = round(temp, 10);
            v[1][i] = round(temp - (temp < 10 ? 0.7 * wind : 0), 10);
            v[2][i] = Math.round(101300 + 900 * Math.sin(2 * Math.PI * h / 89 + lon * 0.3) - 700 * (total - 0.5) - 30 * (lat - 50));
            v[3][i] = round(clamp(0.62 + 0.25 * total - 0.012 * (temp - 10) - 0.1 * Math.cos(2 * Math.PI * (t.getHour() - 4) / 24.0)), 100);
            v[4][i] = round(wind, 10);
            v[5][i] = Math.round(direction);
            v[6][i] = round(wind * 1.6 + 1, 10);
            v[7][i] = Math.round((direction + 10) % 360);
            v[8][i] = round(rain, 10);
            v[9][i] = round(rain * snowShare, 10);
            v[10][i] = round(rain * 1.8 + (total > 0.8 ? 0.3 : 0), 10);
            v[11][i] = round(rain * 1.1, 10);
            v[12][i] = round(low, 100);
            v[13][i] = round(medium, 100);
            v[14][i] = round(high, 100);
            v[15][i] = round(total, 100);
        }
        StringBuilder json = new StringBuilder("{\"forecastTimeIso\":\"")
                .append(start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US)))
                .append("\",\"forecastLength\":").append(HOURS).append(",\"parameterValues\":{");
        for (int p = 0; p < names.length; p++) {
            json.append(p == 0 ? "" : ",").append('"').append(names[p]).append("\":[");
            for (int i = 0; i < HOURS; i++) {
                json.append(i == 0 ? "" : ",").append(v[p][i]);
            }
            json.append(']');
        }
        json.append("},\"weatherIconNames\":[");
        for (int block = 0; block < HOURS / 3; block++) {
            int i = block * 3 + 1;
            json.append(block == 0 ? "" : ",").append('"')
                    .append(icon(start.plusHours(i).getHour(), v[15][i], v[8][i], v[9][i])).append('"');
        }
        return json.append("],\"rainIntensity1\":0.1,\"rainIntensity2\":0.2,\"rainIntensity3\":0.8,")
                .append("\"rainIntensity4\":2.0,\"rainIntensity5\":4.0,\"minSnowFractionToShowFlakes\":0.8}").toString();
    }

    /** One of the wi_* drawables in res/drawable-xhdpi. */
    static String icon(int hour, float clouds, float rain, float snow) {
        boolean day = hour >= 7 && hour < 19;
        boolean snowing = rain > 0 && snow / rain > 0.8f;
        if (rain >= 0.1f && clouds >= 0.75f) {
            String kind = snowing ? "snow" : "rain";
            return "wi_cloud_" + kind + (rain >= 2 ? "_heavy" : rain >= 0.8f ? "_medium" : "_light");
        }
        if (rain >= 0.1f) {
            return (day ? "wi_day" : "wi_night") + "_cloud_" + (snowing ? "snow" : "rain");
        }
        if (clouds >= 0.85f) {
            return "wi_cloud";
        }
        return (day ? "wi_day" : "wi_night") + (clouds >= 0.35f ? "_cloud" : "");
    }

    private static double clamp(double value) {
        return Math.max(0, Math.min(1, value));
    }

    private static float round(double value, int scale) {
        return (float) Math.round(value * scale) / scale;
    }
}
