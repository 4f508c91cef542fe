/*
 * Sends log lines to a remote UDP endpoint as fire-and-forget datagrams. A single static instance
 * holds the app name, host and port: init sets it once, and log or logThrowable fall back to a
 * default-configured instance if init was never called. Each send runs on a fresh thread and
 * builds "appName::millis::text", plus "::stacktrace" when a throwable is given. It compresses
 * that text with deflate, prefixes the compressed length as a 4-byte big-endian int and sends it
 * in one packet; any error is silently dropped.
 */
package org.velrolia.lib;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.zip.Deflater;

public class UdpLogger {

    private String host = "udplogger.example";
    private String appName = "UDPLogger";
    private int port = 2009;
    private static UdpLogger instance = null;

    private UdpLogger() {
    }

    private UdpLogger(String appName, String host, int port) {
        this.appName  = appName;
        this.host = host;
        this.port = port;
    }

    public static void init(String appName, String host, int port) {
        // Only the first configuration wins: once an instance exists, including one created by
        // getInstance, later init calls are ignored.
        if (instance != null) {
            return;
        }
        instance = new UdpLogger(appName, host, port);
    }

    static boolean isInitialized() {
        return instance != null;
    }

    public static void log(String text) {
        logThrowable(text, null);
    }

    public static void logThrowable(String text, Throwable exception) {
        getInstance().send(text, exception);
    }

    private String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public void send(final String text, final Throwable exception) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket ds = null;
                try {
                    ds = new DatagramSocket();
                    // Example: appName "App", text "boot" and no exception give "App::<current
                    // millis>::boot".
                    String fullLog = UdpLogger.this.appName + "::" + System.currentTimeMillis() + "::" + text + (exception != null ? "::" + stackTraceToString(exception) : "");
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream outputStream = new DataOutputStream(byteStream);
                    byte[] data = deflate(fullLog.getBytes("UTF-8"));
                    // The length prefix tells the receiver how many compressed bytes follow. A
                    // payload larger than one UDP datagram allows makes send throw, and the catch
                    // drops it.
                    outputStream.writeInt(data.length);
                    outputStream.write(data);
                    byte[] dataForSentBytes = byteStream.toByteArray();

                    InetAddress serverAddr = InetAddress.getByName(host);
                    DatagramPacket dp = new DatagramPacket(dataForSentBytes, dataForSentBytes.length, serverAddr, port);
                    ds.send(dp);
                } catch (Throwable e) {
                } finally {
                    try {
                        if (ds != null) {
                            ds.close();
                        }
                    } catch (Throwable exx) {}
                }
            }
        }).start();
    }

    public static byte[] deflate(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(data);

        ByteArrayOutputStream outputStream =
                new ByteArrayOutputStream(data.length);

        deflater.finish();
        byte[] buffer = new byte[1024];
        // finish() was called first, so this loop drains all compressed output in 1024-byte chunks
        // until the stream end is written; end() then frees the native zlib memory.
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        deflater.end();

        return outputStream.toByteArray();
    }

    public static UdpLogger getInstance() {
        if (instance == null) {
            instance = new UdpLogger();
        }
        return instance;
    }
}
