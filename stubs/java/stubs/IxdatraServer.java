package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Ixdatra API (all POST, JSON): `config` answers {success, result: {partners
 * [{id, parameters}], pingConfig, errorCollector}} from the adapters and ping settings it is
 * given; `record/ping`, `record/foreground` and `record/error` answer {success, result: true}. It
 * keeps every request body by path. The SDK reads the address from -Dixdatra.apiUrl.
 */
public final class IxdatraServer {

    private static IxdatraServer running;

    private final HttpServer server;
    private final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> partners = new ConcurrentHashMap<>();
    private volatile JsonObject pingConfig;

    private IxdatraServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server once (ephemeral port on 127.0.0.1), points the SDK at it (-Dixdatra.apiUrl,
     * read when the SDK builds its client) and returns it, with no partners, no ping and nothing
     * received.
     */
    public static synchronized IxdatraServer start() {
        if (running == null) {
            try {
                running = new IxdatraServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("ixdatra.apiUrl", "http://127.0.0.1:" + running.server.getAddress().getPort() + "/");
        running.received.clear();
        running.partners.clear();
        running.pingConfig = null;
        return running;
    }

    /** The config tells the SDK to start this adapter with these parameters. */
    public IxdatraServer enable(String adapterId, Map<String, ?> parameters) {
        JsonObject partner = new JsonObject();
        partner.addProperty("id", adapterId);
        JsonObject data = new JsonObject();
        data.add("data", JsonParser.parseString(new com.google.gson.Gson().toJson(parameters)));
        partner.add("parameters", data);
        partners.put(adapterId, partner);
        return this;
    }

    /** The config's ping settings. */
    public IxdatraServer ping(boolean enabled, long intervalMinutes, boolean requireLocation) {
        JsonObject ping = new JsonObject();
        ping.addProperty("enabled", enabled);
        ping.addProperty("interval", intervalMinutes);
        ping.addProperty("requireLocation", requireLocation);
        pingConfig = ping;
        return this;
    }

    /** The bodies received on a path such as "config" or "record/ping", in arrival order. */
    public List<JsonObject> received(String path) {
        return received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            body = null;
        }
        JsonObject answer = new JsonObject();
        if (!"POST".equals(exchange.getRequestMethod()) || body == null
                || !List.of("config", "record/ping", "record/foreground", "record/error").contains(path)) {
            exchange.sendResponseHeaders(body == null ? 400 : 404, -1);
            exchange.close();
            return;
        }
        received(path).add(body);
        answer.addProperty("success", true);
        if (path.equals("config")) {
            JsonObject config = new JsonObject();
            JsonArray list = new JsonArray();
            partners.values().forEach(list::add);
            config.add("partners", list);
            if (pingConfig != null) {
                config.add("pingConfig", pingConfig);
            }
            JsonObject errors = new JsonObject();
            errors.addProperty("enabled", true);
            config.add("errorCollector", errors);
            answer.add("result", config);
        } else {
            answer.addProperty("result", true);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
