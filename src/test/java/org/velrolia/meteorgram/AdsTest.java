package org.velrolia.meteorgram;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velrolia.meteorgram.ForecastSteps.await;
import static org.velrolia.meteorgram.ForecastSteps.startMainScreen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.velrolia.lib.HttpUtils;
import org.velrolia.lib.ads.AdActivity;
import org.velrolia.meteorgram.common.PlaceTO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

import stubs.AdServer;

/**
 * Ads from the app's start: the main screen's start fetches the ad list from the ad server
 * (-Dmeteorgram.adServerUrl) and unpacks each ad's zip; after a forecast load the next due ad is
 * shown, and its reactions go out as UDP lines (the surefire run points them at 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private final String adServerUrl = System.getProperty("meteorgram.adServerUrl");
    private final List<String> udpLines = new CopyOnWriteArrayList<>();
    private AdServer ads;
    private DatagramSocket udp;
    private AladinApplication app;

    @Before
    public void standIns() throws IOException {
        ForecastSteps.cleanStart();
        ads = AdServer.start();
        System.setProperty("meteorgram.adServerUrl", ads.url());
        udp = new DatagramSocket(BuildConfig.UDP_LOGGING_PORT, InetAddress.getByName("127.0.0.1"));
        Thread receiver = new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                    udp.receive(packet);
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                    byte[] zipped = new byte[in.readInt()];
                    in.readFully(zipped);
                    udpLines.add(new String(new InflaterInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), UTF_8).split("::")[2]);
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        receiver.setDaemon(true);
        receiver.start();
    }

    @After
    public void stop() {
        udp.close();
        ads.close();
        System.setProperty("meteorgram.adServerUrl", adServerUrl);
        AppState.instance = null;
    }

    private static String day(int days) {
        return OffsetDateTime.now(ZoneOffset.UTC).plusDays(days).format(DATE);
    }

    /** An ad of the list, valid from yesterday to tomorrow, due at once from the first session. */
    private static Map<String, Object> ad(String id, int priority) {
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("id", id);
        ad.put("validFrom", day(-1));
        ad.put("validTo", day(1));
        ad.put("waitSeconds", 0);
        ad.put("waitExecutions", 0);
        ad.put("recurent", false);
        ad.put("priority", priority);
        return ad;
    }

    private static Map<String, byte[]> files(String type, String params, Object... more) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("ad.json", ("{\"type\":\"" + type + "\",\"params\":{" + params + "}}").getBytes(UTF_8));
        for (int i = 0; i < more.length; i += 2) {
            files.put((String) more[i], (byte[]) more[i + 1]);
        }
        return files;
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffffcc00);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** The app's start on a chosen place, until the main screen's first load and the ads' downloads are done. */
    private MeteorgramActivity startApp(String... downloaded) {
        app = (AladinApplication) RuntimeEnvironment.getApplication();
        PlaceTO praha = new PlaceTO();
        praha.name = "Praha";
        praha.latitude = 50.0755f;
        praha.longitude = 14.4378f;
        AppState.getInstance(app).getDataStore().setUserLocation(PlacesSearchService.getInstance().toUserLocation(praha));
        MeteorgramActivity main = startMainScreen();
        await("forecast shown", () -> ForecastSteps.shownForecast(main) != null);
        for (String id : downloaded) {
            await(id + " unpacked", () -> new File(app.getFilesDir(), "ads/" + id + "/ad.json").exists());
        }
        return main;
    }

    /** A second later (waitSeconds counts whole seconds) a refresh loads the forecast again and shows the next due ad. */
    private AdActivity refreshShowsAd(MeteorgramActivity main, String id) throws InterruptedException {
        Thread.sleep(1100);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        List<Intent> started = new ArrayList<>();
        await("an ad shown", () -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(AdActivity.class.getName())) {
                    started.add(next);
                }
            }
            return !started.isEmpty();
        });
        assertEquals(id, started.get(0).getStringExtra("ad-id"));
        return Robolectric.buildActivity(AdActivity.class, started.get(0)).setup().get();
    }

    private void awaitReaction(String id, String reaction) {
        String line = "ADEVENT:" + BuildConfig.APPLICATION_ID + ":" + HttpUtils.getInstallId(app) + ":" + id + ":REACT:" + reaction;
        await(line, () -> udpLines.contains(line));
    }

    @Test
    public void eachAdTypeFromTheServerIsShownInTurnAndItsReactionReported() throws Exception {
        byte[] png = png();
        ads.put(ad("html", 6), files("HTML", "\"dataURL\":\"page.html\"", "page.html", "<p>Radar</p>".getBytes(UTF_8)));
        ads.put(ad("image", 5), files("IMAGE", "\"img1\":\"ad.png\"", "ad.png", png));
        ads.put(ad("dialog1", 4), files("DIALOG1", "\"title\":\"Radar\",\"text1\":\"Rain on the map\",\"positiveTitle\":\"Open\""));
        ads.put(ad("dialog2", 3), files("DIALOG2", "\"title\":\"Radar\",\"text1\":\"Rain on the map\",\"positiveTitle\":\"Open\""));
        ads.put(ad("stars", 2), files("STARS", "\"title\":\"Rate us\",\"starBg\":\"s.png\",\"starHalf\":\"s.png\",\"starFull\":\"s.png\",\"positiveTitle\":\"Rate\",\"initialRating\":\"4\"", "s.png", png));
        ads.put(ad("video", 1), files("VIDEO", "\"title\":\"Radar\",\"videoFile\":\"ad.mp4\",\"positiveTitle\":\"Open\"", "ad.mp4", new byte[16]));
        MeteorgramActivity main = startApp("html", "image", "dialog1", "dialog2", "stars", "video");

        AdActivity shown = refreshShowsAd(main, "html");
        WebView web = shown.findViewById(org.velrolia.R.id.ad_web);
        assertEquals(Uri.fromFile(new File(app.getFilesDir(), "ads/html/page.html")).toString(), shadowOf(web).getLastLoadedUrl());
        AdActivity bridge = (AdActivity) shadowOf(web).getJavascriptInterface("Android");
        bridge.jsReportReaction("like"); // as the page's script calls Android.jsReportReaction('like')
        bridge.jsCloseAd();
        assertTrue(shown.isFinishing());
        awaitReaction("html", "[like]");

        shown = refreshShowsAd(main, "image");
        ImageView image = shown.findViewById(org.velrolia.R.id.ad_image);
        assertTrue("img1 shown", image.getDrawable() instanceof BitmapDrawable);
        image.performClick();
        awaitReaction("image", "[positive]");

        shown = refreshShowsAd(main, "dialog1");
        assertEquals("Radar", ((TextView) shown.findViewById(org.velrolia.R.id.ad_title)).getText().toString());
        shown.findViewById(org.velrolia.R.id.ad_button_positive).performClick();
        awaitReaction("dialog1", "[positive]");

        refreshShowsAd(main, "dialog2");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitReaction("dialog2", "[positive]");

        shown = refreshShowsAd(main, "stars");
        shown.findViewById(org.velrolia.R.id.ad_button_positive).performClick();
        awaitReaction("stars", "[positive, 4.0]");

        shown = refreshShowsAd(main, "video");
        shown.findViewById(org.velrolia.R.id.ad_button_positive).performClick();
        awaitReaction("video", "[positive]");
    }

    @Test
    public void anAdWhoseImageLiesInASubfolderOfItsZipIsUnpackedAndShownFirst() throws Exception {
        ads.put(ad("image", 2), files("IMAGE", "\"img1\":\"pics/ad.png\"", "pics/ad.png", png()));
        ads.put(ad("dialog", 1), files("DIALOG1", "\"positiveTitle\":\"Open\""));
        MeteorgramActivity main = startApp("image", "dialog");

        AdActivity shown = refreshShowsAd(main, "image");
        ImageView image = shown.findViewById(org.velrolia.R.id.ad_image);
        assertTrue("img1 shown", image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void onlyTheAdThatIsValidDueAndForAnAppNotInstalledIsShown() throws Exception {
        Map<String, Object> gone = ad("gone", 6);
        gone.put("validFrom", day(-3));
        gone.put("validTo", day(-1));
        Map<String, Object> soon = ad("soon", 5);
        soon.put("validFrom", day(1));
        soon.put("validTo", day(3));
        Map<String, Object> later = ad("later", 4);
        later.put("waitSeconds", 3600);
        Map<String, Object> secondSession = ad("second-session", 3);
        secondSession.put("waitExecutions", 2);
        Map<String, Object> installed = ad("installed", 2);
        installed.put("dontShowIfAppsInstaled", List.of(BuildConfig.APPLICATION_ID));
        for (Map<String, Object> ad : List.of(gone, soon, later, secondSession, installed, ad("due", 1))) {
            ads.put(ad, files("DIALOG1", "\"positiveTitle\":\"Open\""));
        }
        MeteorgramActivity main = startApp("soon", "later", "second-session", "installed", "due");
        assertFalse("an expired ad is not downloaded", new File(app.getFilesDir(), "ads/gone").exists());

        refreshShowsAd(main, "due");
    }
}
