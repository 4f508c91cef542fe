// Stands in for the IP-location service (ip-api.com's GET /json, read by IpToGeoConnector): it
// answers with the location it was last told to report, or, like ip-api.com, with
// {"status":"fail"} when it has none. start() sets -Dmeteorgram.ipGeoUrl to its url().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class IpLocationServer {

    private static IpLocationServer running;

    private final HttpServer server;
    private volatile String answer = "{\"status\":\"fail\",\"message\":\"reserved range\"}";

    private IpLocationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/json", this::handle);
        server.start();
    }

    /**
     * Starts the server once (ephemeral port on 127.0.0.1), points the app's IP location at it
     * (-Dmeteorgram.ipGeoUrl, read when the app starts) and returns it.
     */
    public static synchronized IpLocationServer start() {
        if (running == null) {
            try {
                running = new IpLocationServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("meteorgram.ipGeoUrl", running.url());
        return running;
    }

    /** Base URL with the trailing slash Retrofit needs, e.g. http://127.0.0.1:41235/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** From now on /json reports this place. */
    public void report(String country, String region, String city, double lat, double lon) {
        answer = String.format(Locale.US,
                "{\"status\":\"success\",\"country\":\"%s\",\"region\":\"%s\",\"city\":\"%s\",\"lat\":%.4f,\"lon\":%.4f}",
                country, region, city, lat, lon);
    }

    /** From now on /json answers as ip-api.com does when it cannot place the address. */
    public void reportNothing() {
        answer = "{\"status\":\"fail\",\"message\":\"reserved range\"}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
