package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the events server (POST /api/v1/events) on 127.0.0.1. It answers 401 without the
 * app's Basic auth, 400 for a batch that is not {userId, userIdType ADID|INSTANCE, deviceId,
 * appId, deviceInfo{os}, events[{type (a name), timestamp}]}, else 200, and keeps each batch it
 * accepted. The app reads the address from -Dmeteorgram.eventsUrl.
 */
public final class EventsServer implements AutoCloseable {

    private static final String AUTH = "Basic " + Base64.getEncoder()
            .encodeToString("client:CLIENT_PASSWORD_PLACEHOLDER".getBytes(StandardCharsets.ISO_8859_1));

    private final HttpServer server;
    /** The batches answered 200, in arrival order. */
    public final List<JsonObject> accepted = new CopyOnWriteArrayList<>();

    private EventsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/events", this::post);
        server.start();
    }

    /** Starts on the given port, 0 for a free one. */
    public static EventsServer start(int port) throws IOException {
        return new EventsServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/events";
    }

    private void post(HttpExchange exchange) throws IOException {
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (!AUTH.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else {
            JsonObject batch = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            status = batch != null && valid(batch) ? 200 : 400;
            if (status == 200) {
                accepted.add(batch);
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean valid(JsonObject batch) {
        if (!text(batch, "userId") || !text(batch, "deviceId") || !text(batch, "appId")
                || !batch.has("userIdType") || !batch.get("userIdType").getAsString().matches("ADID|INSTANCE")
                || !batch.has("deviceInfo") || !batch.get("deviceInfo").isJsonObject()
                || !text(batch.getAsJsonObject("deviceInfo"), "os")
                || !batch.has("events") || !batch.get("events").isJsonArray()) {
            return false;
        }
        JsonArray events = batch.getAsJsonArray("events");
        if (events.size() == 0) {
            return false;
        }
        for (JsonElement event : events) {
            if (!event.isJsonObject() || !text(event.getAsJsonObject(), "type")
                    || !event.getAsJsonObject().has("timestamp")
                    || !event.getAsJsonObject().get("timestamp").isJsonPrimitive()
                    || !event.getAsJsonObject().get("timestamp").getAsJsonPrimitive().isNumber()) {
                return false;
            }
        }
        return true;
    }

    /** A non-empty string member. */
    private static boolean text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                && !value.getAsString().isEmpty();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
