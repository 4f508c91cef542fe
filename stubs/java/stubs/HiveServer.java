package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the crowd SDK's Hive API (sdk.network HiveApi) under /api/v1 on 127.0.0.1, plus an
 * SNTP server on a UDP port of 127.0.0.1, a speed-test host and a DNS-over-HTTPS server:
 * - POST /registration/timber: keeps the DeviceRegistration JSON, answers {"success":true};
 * - POST /configuration/timber: keeps the ConfigurationRequestDto JSON, answers {@link #config};
 * - POST /measurement/timber: keeps the rows of the chunk (a JSON array of {id, timestamp, type,
 *   data}), answers "ok"; 400 for a body that is not such an array;
 * - GET /network-info: answers {@link #networkInfo}.
 * - GET /speedtest/download sends zeros until the SDK stops reading (at most 1 GiB), POST /speedtest/upload reads what it is sent (the remote
 *   config's speed-test URLs, {@link #speedTestUrl}); the same port takes the TCP pings
 *   ({@link #pingPort()}).
 * - {@link #dohServer()}: HTTPS POST /dns-query answers a DNS wire-format query with an A record of
 *   127.0.0.1 (and no AAAA record), under a self-signed certificate for dns.google and 127.0.0.1
 *   that keytool makes and that HttpsURLConnection's default socket factory then trusts until
 *   {@link #close()}.
 * The SDK reads the addresses from -Dsdk.network.hiveUrl (see {@link #url()}),
 * -Dsdk.network.ntpServer (see {@link #ntpServer()}), -Dsdk.network.dohServer and
 * -Dsdk.network.pingPort.
 */
public final class HiveServer implements AutoCloseable {

    private final HttpServer server;
    private final DatagramSocket ntp;
    private HttpsServer doh;
    private SSLSocketFactory previousSocketFactory;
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
        server.createContext("/speedtest/download", ex -> {
            ex.sendResponseHeaders(200, 0);
            byte[] chunk = new byte[64 << 10];
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 16 << 10; i++) { // at most 1 GiB
                    out.write(chunk);
                }
            } catch (IOException e) {
                // the SDK stops reading at the end of its phase
            }
        });
        server.createContext("/speedtest/upload", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(OutputStream.nullOutputStream());
            } catch (IOException e) {
                // the SDK stops writing at the end of its phase
            }
            answer(ex, 200, "");
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "HiveServer");
            t.setDaemon(true);
            return t;
        }));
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

    /** The speed-test host's URL for "download" or "upload". */
    public String speedTestUrl(String direction) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/speedtest/" + direction;
    }

    public int pingPort() {
        return server.getAddress().getPort();
    }

    /** Starts the DNS-over-HTTPS server once; its host:port. */
    public synchronized String dohServer() throws Exception {
        if (doh == null) {
            Path store = Files.createTempFile("hive-doh", ".p12");
            Files.delete(store);
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "doh", "-keyalg", "EC", "-dname", "CN=dns.google",
                    "-ext", "SAN=dns:dns.google,ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", "hivestub").redirectErrorStream(true).start();
            keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, "hivestub".toCharArray());
            }
            Files.delete(store);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "hivestub".toCharArray());
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("doh", keys.getCertificate("doh"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            doh = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            doh.setHttpsConfigurator(new HttpsConfigurator(tls));
            doh.createContext("/dns-query", this::dnsQuery);
            doh.start();
            previousSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        return "127.0.0.1:" + doh.getAddress().getPort();
    }

    /** Answers the query's name with 127.0.0.1 for type A, with no record for any other type. */
    private void dnsQuery(HttpExchange ex) throws IOException {
        byte[] query = ex.getRequestBody().readAllBytes();
        int end = 12;
        while (end < query.length && query[end] != 0) {
            end += (query[end] & 0xFF) + 1;
        }
        end += 5; // the name's last byte, type and class
        if (query.length < end) {
            answer(ex, 400, "");
            return;
        }
        boolean a = query[end - 4] == 0 && query[end - 3] == 1;
        ByteBuffer reply = ByteBuffer.allocate(end + 16);
        reply.put(query, 0, 2).putShort((short) 0x8180).putShort((short) 1).putShort((short) (a ? 1 : 0)).putInt(0);
        reply.put(query, 12, end - 12);
        if (a) {
            reply.putShort((short) 0xC00C).putShort((short) 1).putShort((short) 1).putInt(60).putShort((short) 4)
                    .put(new byte[]{127, 0, 0, 1});
        }
        byte[] body = java.util.Arrays.copyOf(reply.array(), reply.position());
        ex.getResponseHeaders().set("Content-Type", "application/dns-message");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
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
        if (doh != null) {
            doh.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(previousSocketFactory);
        }
    }
}
