package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the de.zenrevan upload server (TrackingController.uploadFiles and
 * uploadDisabledMarker, through HttpUploader) on 127.0.0.1. It takes PUT on any path, keeps every
 * request and checks it:
 * - the six headers X-Netcheck-File-Type, -File-Version, -File-Source, -File-Device-Id, -File-Date
 *   and X-Netcheck-Debug are there and not empty, Content-Type is application/octet-stream;
 * - a File-Type "nz2" body is a zip with at least one entry, a File-Type "dis" body is "DISABLED".
 * A request that passes is answered 200, one that does not 400, anything but PUT 405. failNext(n)
 * answers the next n PUTs 503 (kept, not accepted). start() sets -Dzenrevan.uploadUrl to url().
 */
public final class ZenrevanUploadServer {

    public static final String[] HEADERS = {"X-Netcheck-File-Type", "X-Netcheck-File-Version",
            "X-Netcheck-File-Source", "X-Netcheck-File-Device-Id", "X-Netcheck-File-Date", "X-Netcheck-Debug"};
    private static ZenrevanUploadServer running;

    /** One PUT as it arrived: its headers (first value of each), its body and the status it got. */
    public static final class Upload {
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body;
        public int status;
        /** Why it was refused (400), else null. */
        public String fault;

        public String header(String name) {
            return headers.get(name);
        }
    }

    private final HttpServer server;
    private final AtomicInteger failing = new AtomicInteger();
    /** Every PUT, in arrival order. */
    public final List<Upload> attempts = new CopyOnWriteArrayList<>();
    /** The PUTs answered 200, in arrival order. */
    public final List<Upload> received = new CopyOnWriteArrayList<>();

    private ZenrevanUploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once, points -Dzenrevan.uploadUrl at it and returns it. */
    public static synchronized ZenrevanUploadServer start() {
        if (running == null) {
            try {
                running = new ZenrevanUploadServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("zenrevan.uploadUrl", running.url());
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    /** Forgets what it got and stops failing. */
    public void reset() {
        attempts.clear();
        received.clear();
        failing.set(0);
    }

    /** The next n PUTs are answered 503. */
    public void failNext(int n) {
        failing.set(n);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"PUT".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Upload upload = new Upload();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                upload.headers.put(h.getKey(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            upload.body = exchange.getRequestBody().readAllBytes();
            attempts.add(upload);
            if (failing.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                upload.status = 503;
            } else {
                upload.fault = check(upload);
                upload.status = upload.fault == null ? 200 : 400;
                if (upload.fault == null) {
                    received.add(upload);
                }
            }
            exchange.sendResponseHeaders(upload.status, -1);
        } finally {
            exchange.close();
        }
    }

    private static String check(Upload upload) {
        for (String name : HEADERS) {
            String value = upload.header(name);
            if (value == null || value.isEmpty()) {
                return "no " + name;
            }
        }
        if (!"application/octet-stream".equals(upload.header("Content-Type"))) {
            return "Content-Type " + upload.header("Content-Type");
        }
        String type = upload.header("X-Netcheck-File-Type");
        if ("dis".equals(type)) {
            return "DISABLED".equals(new String(upload.body, StandardCharsets.UTF_8)) ? null : "marker body";
        }
        if (!"nz2".equals(type)) {
            return "file type " + type;
        }
        return zipEntries(upload.body).isEmpty() ? "body is no zip" : null;
    }

    /** The entry names of a zip body; empty when it is no zip. */
    public static List<String> zipEntries(byte[] body) {
        List<String> names = new ArrayList<>();
        try (InputStream in = new ZipInputStream(new ByteArrayInputStream(body))) {
            ZipInputStream zip = (ZipInputStream) in;
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                names.add(e.getName());
            }
        } catch (IOException e) {
            names.clear();
        }
        return names;
    }
}
