package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the crowd SDK's Hive API (sdk.network HiveApi) under /api/v1 on 127.0.0.1, plus an
 * SNTP server on a UDP port of 127.0.0.1:
 * - POST /registration/timber: keeps the DeviceRegistration JSON, answers {"success":true};
 * - POST /configuration/timber: keeps the ConfigurationRequestDto JSON, answers {@link #config};
 * - POST /measurement/timber: keeps the rows of the chunk (a JSON array of {id, timestamp, type,
 *   data}), answers "ok"; 400 for a body that is not such an array;
 * - GET /network-info: answers {@link #networkInfo}.
 * The SDK reads the addresses from -Dsdk.network.hiveUrl (see {@link #url()}) and
 * -Dsdk.network.ntpServer (see {@link #ntpServer()}).
 */
public final class HiveServer implements AutoCloseable {

    private final HttpServer server;
    private final DatagramSocket ntp;
    public final List<JsonObject> registrations = new CopyOnWriteArrayList<>();
    public final List<JsonObject> configurationRequests = new CopyOnWriteArrayList<>();
    /** Every uploaded row, in arrival order. */
    public final List<JsonObject> measurements = new CopyOnWriteArrayList<>();
    /** The RemoteConfigurationDto JSON that /configuration answers. */
    public volatile String config = "{\"configurationFetchIntervalMinutes\":60}";
    public volatile String networkInfo =
            "{\"ipAddress\":\"203.0.113.77\",\"asn\":64500,\"asName\":\"Test net\",\"countryCode\":\"DE\"}";

    private HiveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/registration/timber", ex -> post(ex, registrations, "{\"success\":true}"));
        server.createContext("/api/v1/configuration/timber", ex -> post(ex, configurationRequests, config));
        server.createContext("/api/v1/measurement/timber", this::measurement);
        server.createContext("/api/v1/network-info", ex -> answer(ex, 200, networkInfo));
        server.start();
        ntp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::serveNtp, "HiveServer-ntp");
        t.setDaemon(true);
        t.start();
    }

    public static HiveServer start() throws IOException {
        return new HiveServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
    }

    public String ntpServer() {
        return "127.0.0.1:" + ntp.getLocalPort();
    }

    private void post(HttpExchange ex, List<JsonObject> into, String response) throws IOException {
        JsonElement body = parse(ex);
        if (!"POST".equals(ex.getRequestMethod()) || body == null || !body.isJsonObject()) {
            answer(ex, 400, "");
            return;
        }
        into.add(body.getAsJsonObject());
        answer(ex, 200, response);
    }

    private void measurement(HttpExchange ex) throws IOException {
        JsonElement body = parse(ex);
        if (!"POST".equals(ex.getRequestMethod()) || body == null || !body.isJsonArray()) {
            answer(ex, 400, "");
            return;
        }
        JsonArray rows = body.getAsJsonArray();
        for (JsonElement row : rows) {
            if (!row.isJsonObject() || !row.getAsJsonObject().has("type")) {
                answer(ex, 400, "");
                return;
            }
        }
        rows.forEach(row -> measurements.add(row.getAsJsonObject()));
        answer(ex, 200, "ok");
    }

    private static JsonElement parse(HttpExchange ex) throws IOException {
        try {
            return JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void answer(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }

    /** SNTP: a mode-4 answer with this machine's clock as receive and transmit time. */
    private void serveNtp() {
        byte[] buf = new byte[48];
        while (!ntp.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                ntp.receive(request);
                byte[] reply = new byte[48];
                reply[0] = 0b00100100; // LI 0, version 4, mode 4 (server)
                reply[1] = 1; // stratum
                System.arraycopy(buf, 40, reply, 24, 8); // originate = the client's transmit time
                byte[] now = ntpTime(System.currentTimeMillis());
                System.arraycopy(now, 0, reply, 32, 8);
                System.arraycopy(now, 0, reply, 40, 8);
                ntp.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                // closed, or one bad packet
            }
        }
    }

    private static byte[] ntpTime(long millis) {
        long seconds = millis / 1000 + 2208988800L;
        long fraction = (millis % 1000) * (1L << 32) / 1000;
        return ByteBuffer.allocate(8).putInt((int) seconds).putInt((int) fraction).array();
    }

    @Override
    public void close() {
        server.stop(0);
        ntp.close();
    }
}
