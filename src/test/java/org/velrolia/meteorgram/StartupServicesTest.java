package org.velrolia.meteorgram;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velrolia.lib.MLog;
import org.velrolia.meteorgram.common.Diagnostics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.zip.InflaterInputStream;

/**
 * What AladinApplication starts besides the forecast: notification channels, the diagnostics file
 * and UDP logging (the surefire run points it at 127.0.0.1 with -Dmeteorgram.udpLoggingHost).
 */
@RunWith(RobolectricTestRunner.class)
public class StartupServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationChannelsExistAfterStart() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals("Information", manager.getNotificationChannel("INFO").getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_MIN, manager.getNotificationChannel("OPERATION").getImportance());
    }

    @Test
    public void diagnosticsLogFileGetsLinesOnlyWhileThePreferenceIsOn() throws Exception {
        Diagnostics.info("test", "while off %d", 1);
        app.getSharedPreferences("diagnostics", Context.MODE_PRIVATE).edit().putBoolean("diagnostics", true).commit();
        Diagnostics.info("test", "while on %d", 2);

        File log = new File(app.getFilesDir(), "diagnostics/diagnostics.log");
        for (int i = 0; i < 50 && !log.exists(); i++) {
            Thread.sleep(100);
        }
        String text = new String(Files.readAllBytes(log.toPath()), UTF_8);
        assertTrue(text, text.contains("|I|") && text.contains("|test|while on 2"));
        assertFalse(text, text.contains("while off"));
    }

    @Test
    public void mlogLinesGoOutAsUdpPackets() throws Exception {
        try (DatagramSocket receiver = new DatagramSocket(BuildConfig.UDP_LOGGING_PORT, InetAddress.getByName("127.0.0.1"))) {
            receiver.setSoTimeout(5000);
            MLog.getInstance(StartupServicesTest.class).error("udp check");
            while (true) {
                DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                receiver.receive(packet);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                byte[] zipped = new byte[in.readInt()];
                in.readFully(zipped);
                String[] parts = new String(new InflaterInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), UTF_8).split("::");
                if (parts[2].equals("StartupServicesTest: udp check")) {
                    assertEquals(BuildConfig.APPLICATION_ID, parts[0]);
                    Long.parseLong(parts[1]);
                    return;
                }
            }
        }
    }
}
