// Stands in for the servers of the Draderia SDK (io.draderia.sdk) on 127.0.0.1: its backend
// (POST v1/config answers with the config a test sets; POST v1/records keeps each upload as
// received, headers and encrypted body, and decrypts nothing), the geo-IP service (GET /geoip), the
// speed-test host (GET /download, POST /upload; pinged at the same port) and an SNTP server (UDP).
// start() points the SDK's settings at it: -Dmeteorgram.draderiaApiUrl, draderiaGeoipUrl,
// draderiaNtpServers, draderiaNtpPort and draderiaPingPort.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DraderiaServer {

    /** One request as it arrived: its path, the headers the SDK sets, and the body as text. */
    public static final class Received {
        public final String path;
        public final String encrypted;
        public final String contentEncoding;
        public final String body;

        Received(String path, String encrypted, String contentEncoding, String body) {
            this.path = path;
            this.encrypted = encrypted;
            this.contentEncoding = contentEncoding;
            this.body = body;
        }
    }

    private static final long NTP_EPOCH_OFFSET_SECONDS = 2_208_988_800L;
    private static DraderiaServer running;

    private final HttpServer server;
    private final DatagramSocket ntp;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private volatile String config;

    private DraderiaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/config", exchange -> answer(exchange, "{\"success\":true,\"result\":" + config + "}"));
        server.createContext("/v1/records", exchange -> answer(exchange, "{\"success\":true}"));
        server.createContext("/geoip", exchange -> answer(exchange, "{\"ip\":\"203.0.113.77\",\"isp\":{\"asn\":64500,\"org\":\"Example Net\"},"
                + "\"location\":{\"city\":\"Brno\",\"country\":\"CZ\",\"latitude\":49.19,\"longitude\":16.61}}"));
        server.createContext("/download", exchange -> {
            exchange.sendResponseHeaders(200, 1 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1 << 20]);
            }
        });
        server.createContext("/upload", exchange -> answer(exchange, "{}"));
        server.start();
        ntp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread ntpThread = new Thread(this::serveNtp, "draderia-ntp-stub");
        ntpThread.setDaemon(true);
        ntpThread.start();
        config = defaultConfig();
    }

    /** Starts the server once and points the SDK's settings at it. */
    public static synchronized DraderiaServer start() {
        if (running == null) {
            try {
                running = new DraderiaServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("meteorgram.draderiaApiUrl", running.url());
        System.setProperty("meteorgram.draderiaGeoipUrl", running.url() + "geoip");
        System.setProperty("meteorgram.draderiaNtpServers", "127.0.0.1");
        System.setProperty("meteorgram.draderiaNtpPort", String.valueOf(running.ntp.getLocalPort()));
        System.setProperty("meteorgram.draderiaPingPort", String.valueOf(running.server.getAddress().getPort()));
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The config v1/config answers with: the SDK enabled, IPs masked to /24 and /48, and one
     * speed-test server (this one) with short runs and two tests a month.
     */
    public String defaultConfig() {
        return "{\"enabled\":true,\"heartbeat\":{\"interval\":30},\"privacy\":{\"ipv4MaskBits\":24,\"ipv6MaskBits\":48},"
                + "\"speedtest\":{\"enabled\":true,\"duration\":300,\"warmUp\":0,\"uploadChunkSize\":65536,"
                + "\"threads\":{\"initial\":1,\"max\":1},\"maxExecutionsPerMonthMobile\":2,\"maxExecutionsPerMonthWiFi\":2,"
                + "\"servers\":[{\"id\":\"stub\",\"host\":\"127.0.0.1\",\"downloadUrl\":\"" + url() + "download\","
                + "\"uploadUrl\":\"" + url() + "upload\"}]}}";
    }

    /** From now on v1/config answers with this config (JSON). */
    public void setConfig(String json) {
        config = json;
    }

    /** The requests received so far on a path ("/v1/config", "/v1/records"). */
    public List<Received> received(String path) {
        return received.stream().filter(r -> r.path.equals(path)).toList();
    }

    private void answer(HttpExchange exchange, String json) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String path = exchange.getRequestURI().getPath();
            byte[] body = in.readAllBytes();
            if (path.startsWith("/v1/")) {
                received.add(new Received(path, exchange.getRequestHeaders().getFirst("X-Encrypted"),
                        exchange.getRequestHeaders().getFirst("X-Content-Encoding"), new String(body, StandardCharsets.UTF_8)));
            }
            byte[] reply = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } finally {
            exchange.close();
        }
    }

    /** SNTP: each request gets a server reply (mode 4, stratum 1) stamped with this machine's clock. */
    private void serveNtp() {
        byte[] buffer = new byte[48];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                ntp.receive(request);
                long now = System.currentTimeMillis();
                ByteBuffer reply = ByteBuffer.allocate(48);
                reply.put(0, (byte) 0x24).put(1, (byte) 1);
                reply.put(24, buffer, 40, 8);
                putTimestamp(reply, 32, now);
                putTimestamp(reply, 40, now);
                ntp.send(new DatagramPacket(reply.array(), 48, request.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void putTimestamp(ByteBuffer buffer, int offset, long millis) {
        buffer.putInt(offset, (int) (millis / 1000 + NTP_EPOCH_OFFSET_SECONDS));
        buffer.putInt(offset + 4, (int) ((millis % 1000) * 0x1_0000_0000L / 1000));
    }
}
