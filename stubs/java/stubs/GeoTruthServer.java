package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the GeoTruth server (de.pellatec.truth.HttpGeoApi) on 127.0.0.1:
 * - GET /geo/&lt;geohash&gt;: the held places inside that cell, as
 *   [{gh, cc, pc:[{postal code:[the rest of each place's geohash]}]}], one object per country;
 * - GET /geo: the place it is told the device is seen in (PlaceRecord JSON), 404 without one;
 * - POST /report: keeps a report with the seven ApiRequest members (200), else 400.
 * start() sets -Dmeteorgram.geoTruthUrl to its url().
 */
public final class GeoTruthServer {

    private static final String[] REPORT_MEMBERS = {"latitude_coarse", "longitude_coarse", "vpn_status",
            "connection_status", "postal_code", "country", "app"};
    private static GeoTruthServer running;

    private final HttpServer server;
    /** geohash -> {country code, postal code} */
    private final Map<String, String[]> places = new ConcurrentHashMap<>();
    private volatile String current;
    /** The reports answered 200, in arrival order. */
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    /** The cells asked for with GET /geo/..., in order. */
    public final List<String> cellsAsked = new CopyOnWriteArrayList<>();

    private GeoTruthServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/geo", this::geo);
        server.createContext("/report", this::report);
        server.start();
    }

    /** Starts the server once, points -Dmeteorgram.geoTruthUrl at it and returns it. */
    public static synchronized GeoTruthServer start() {
        if (running == null) {
            try {
                running = new GeoTruthServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("meteorgram.geoTruthUrl", running.url());
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Holds a place: a geohash cell in a country with a postal code. */
    public void addPlace(String geohash, String countryCode, String postalCode) {
        places.put(geohash, new String[]{countryCode, postalCode});
    }

    /** From now on GET /geo answers that the device is seen in this place. */
    public void seeDeviceIn(String country, String region, String city, String postalCode, int vpnStatus) {
        JsonObject place = new JsonObject();
        place.addProperty("country", country);
        place.addProperty("region", region);
        place.addProperty("city", city);
        place.addProperty("postal_code", postalCode);
        place.addProperty("vpn_status", vpnStatus);
        place.addProperty("timestamp", System.currentTimeMillis());
        current = place.toString();
    }

    public void reset() {
        places.clear();
        current = null;
        reports.clear();
        cellsAsked.clear();
    }

    private void geo(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/geo")) {
            String place = current;
            answer(exchange, place == null ? 404 : 200, place == null ? "" : place);
            return;
        }
        String cell = path.substring("/geo/".length());
        cellsAsked.add(cell);
        Map<String, JsonObject> byCountry = new java.util.TreeMap<>();
        places.forEach((geohash, place) -> {
            if (!geohash.startsWith(cell)) {
                return;
            }
            JsonObject entry = byCountry.computeIfAbsent(place[0], cc -> {
                JsonObject o = new JsonObject();
                o.addProperty("gh", cell);
                o.addProperty("cc", cc);
                o.add("pc", new JsonArray());
                return o;
            });
            JsonArray suffixes = new JsonArray();
            suffixes.add(geohash.substring(cell.length()));
            JsonObject postal = new JsonObject();
            postal.add(place[1], suffixes);
            entry.getAsJsonArray("pc").add(postal);
        });
        JsonArray answer = new JsonArray();
        byCountry.values().forEach(answer::add);
        answer(exchange, 200, answer.toString());
    }

    private void report(HttpExchange exchange) throws IOException {
        try {
            JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean complete = "POST".equals(exchange.getRequestMethod()) && body.isJsonObject();
            for (String member : REPORT_MEMBERS) {
                complete = complete && body.getAsJsonObject().has(member);
            }
            if (complete) {
                reports.add(body.getAsJsonObject());
            }
            answer(exchange, complete ? 200 : 400, "");
        } catch (RuntimeException e) {
            answer(exchange, 400, "");
        }
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        try {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }
}
