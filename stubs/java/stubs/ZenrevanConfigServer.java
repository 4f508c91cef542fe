package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the de.zenrevan remote-config server (TrackingController.loadRemoteConfig through
 * fetchJson) on 127.0.0.1. GET /config?app=&lt;appKey&gt;&amp;device_id=&lt;id&gt;&amp;sdk_version=&lt;v&gt; is
 * answered with a JSON object {setting key (AppConfig.ConfigKey name): value as text} built from
 * the settings it is given with put(); without all three parameters 400. failing(true) answers
 * every GET 500. Each query is kept. start() sets -Dzenrevan.configUrl to url().
 */
public final class ZenrevanConfigServer {

    private static ZenrevanConfigServer running;

    private final HttpServer server;
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private volatile boolean failing;
    /** The query parameters of every GET, in arrival order. */
    public final List<Map<String, String>> queries = new CopyOnWriteArrayList<>();

    private ZenrevanConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config", this::handle);
        server.start();
    }

    /** Starts the server once, points -Dzenrevan.configUrl at it and returns it. */
    public static synchronized ZenrevanConfigServer start() {
        if (running == null) {
            try {
                running = new ZenrevanConfigServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("zenrevan.configUrl", running.url());
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    /** Forgets the settings and queries and answers again. */
    public void reset() {
        settings.clear();
        queries.clear();
        failing = false;
    }

    /** The next answers carry key: value. */
    public void put(String key, String value) {
        settings.put(key, value);
    }

    public void failing(boolean failing) {
        this.failing = failing;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, String> query = new TreeMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            queries.add(query);
            if (failing) {
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            for (String name : new String[] {"app", "device_id", "sdk_version"}) {
                if (query.getOrDefault(name, "").isEmpty()) {
                    exchange.sendResponseHeaders(400, -1);
                    return;
                }
            }
            JsonObject json = new JsonObject();
            new TreeMap<>(settings).forEach(json::addProperty);
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
