package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the ad server (BuildConfig.AD_SERVER_URL) on 127.0.0.1: GET /ads answers the ad
 * list {version, ads:[...]} of the ads put in, GET /zips/{id}.zip a zip made of each ad's files.
 * An ad is put in with its list fields (id, validFrom/validTo as "yyyy-MM-dd'T'HH:mm:ssXXX",
 * waitSeconds, waitExecutions, dontShowIfAppsInstaled, recurent, priority); the server adds
 * zipUrl and hash (the zip's Arrays.hashCode). The app reads the address from
 * -Dmeteorgram.adServerUrl.
 */
public final class AdServer implements AutoCloseable {

    private final HttpServer server;
    private final List<Map<String, Object>> ads = new ArrayList<>();
    private final Map<String, byte[]> zips = new LinkedHashMap<>();

    private AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ads", this::list);
        server.createContext("/zips/", this::zip);
        server.start();
    }

    /** Starts on a free port. */
    public static AdServer start() throws IOException {
        return new AdServer(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Lists the ad and serves its files (name to content, ad.json among them) as its zip. */
    public synchronized void put(Map<String, Object> fields, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        String id = (String) fields.get("id");
        Map<String, Object> ad = new LinkedHashMap<>(fields);
        ad.put("zipUrl", url() + "/zips/" + id + ".zip");
        ad.put("hash", Arrays.hashCode(bytes.toByteArray()));
        ads.add(ad);
        zips.put(id, bytes.toByteArray());
    }

    private synchronized void list(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("version", 1);
        answer.put("ads", ads);
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void zip(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/zips/".length());
        byte[] zip = name.endsWith(".zip") ? zips.get(name.substring(0, name.length() - 4)) : null;
        if (zip == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, zip);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
