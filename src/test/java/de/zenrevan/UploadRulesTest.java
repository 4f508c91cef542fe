package de.zenrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubs.ZenrevanConfigServer;
import stubs.ZenrevanUploadServer;
import unnamed.AppConfig;

/**
 * The rules Netcheck's jobs rest on: the sample-date window, the config applied over the defaults, retry after a
 * failed upload, the disabled marker, the saved config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadRulesTest {

    static final String APP_KEY = "meteo";
    /** What an earlier refreshAdvertisingId would have stored; its hash is the device id. */
    public static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    ZenrevanUploadServer upload;
    ZenrevanConfigServer config;

    @Before
    public void servers() {
        upload = ZenrevanUploadServer.start();
        upload.reset();
        config = ZenrevanConfigServer.start();
        config.reset();
    }

    /** The SDK started as the app would (Bootstrap.init, start 50 ms later on the main thread). */
    static TrackingController startSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // WorkManager of this test's app (Application.class gets no androidx.startup)
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        // and the storage dir of this test's app, not the one an earlier test's start cached
        DeviceServices.storageDir = null;
        TrackingController.instance = null;
        storeAdvertisingId(app);
        Bootstrap.init(app, app.getPackageName(), APP_KEY, null, null, null);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue("SDK started", TrackingController.isInitialized());
        return TrackingController.get();
    }

    /** AD_ID as the SDK's settings keep it (no Play services here to give one). */
    public static void storeAdvertisingId(android.content.Context context) {
        context.getSharedPreferences("Cnf_" + ConfigStore.defaultKey(AppConfig.ConfigKey.KEY), 0).edit()
                .putString(AppConfig.ConfigKey.INT1_AD_UUID_VAL.name(), AD_ID).commit();
    }

    /** A zipped daily file of yesterday in the storage dir, made the way flushOldFiles makes it. */
    static File pendingFile(TrackingController controller) throws Exception {
        String name = controller.buildFileName(System.currentTimeMillis() - 86_400_000L, ".nq2");
        File daily = new File(DeviceServices.getStorageDir(), name);
        Files.write(daily.toPath(), new byte[] {0x4e, 0x51, 0x32, 1, 2, 3});
        File zipped = FileTools.withExtension(daily, ".nz2");
        ZipUtils.zipToFile(zipped, daily);
        daily.delete();
        return zipped;
    }

    @Test
    public void onlySamplesFromADayBeforeTheBuildTo730DaysAfterItAreWritten() {
        TrackingController controller = startSdk();
        long first = BuildInfo.BUILD_DATE.getTime() - 86_400_000L;
        java.util.function.Supplier<java.util.Set<String>> daily = () -> java.util.Set.of(DeviceServices.getStorageDir().list((d, n) -> n.endsWith(".nq2")));
        java.util.Set<String> before = daily.get();

        controller.doSample(first - 1, de.sellemex.data.impl.DeviceConstants.TaskTrigger.WORKER);
        controller.doSample(first + 86_400_000L + 63_072_000_000L + 1, de.sellemex.data.impl.DeviceConstants.TaskTrigger.WORKER);
        assertEquals("outside: dropped", before, daily.get());

        controller.doSample(first, de.sellemex.data.impl.DeviceConstants.TaskTrigger.WORKER);
        assertEquals("the window's first moment: written", before.size() + 1, daily.get().size());
    }

    @Test
    public void theServersSettingsOverrideTheDefaultsAndAreKept() {
        config.put(AppConfig.ConfigKey.HOLD_DAYS.name(), "7");
        config.put(AppConfig.ConfigKey.PING_SERVER4.name(), "ping.test");
        // below its range (100 ms .. 1 h): skipped, the others still apply
        config.put(AppConfig.ConfigKey.TM_SAMPLE_MOTION_MS.name(), "5");
        TrackingController controller = startSdk();
        AppConfig defaults = new AppConfig();

        assertEquals(TrackingController.UploadResult.SUCCESS, controller.runNioUpload());

        assertEquals(1, config.queries.size());
        assertEquals(APP_KEY, config.queries.get(0).get("app"));
        assertEquals(controller.getDeviceId(), config.queries.get(0).get("device_id"));
        assertEquals(7, controller.prefs.holdDays.value);
        assertEquals("ping.test", controller.prefs.pingServer4.text);
        assertEquals(defaults.pingServer1.text, controller.prefs.pingServer1.text);
        assertEquals(defaults.numberOfPings.value, controller.prefs.numberOfPings.value);
        assertEquals(defaults.tmSampleMotionMs.value, controller.prefs.tmSampleMotionMs.value);
        // kept: a new start reads them back from the SharedPreferences
        AppConfig reloaded = new AppConfig();
        assertEquals(7, reloaded.holdDays.value);
        assertEquals("ping.test", reloaded.pingServer4.text);
    }

    @Test
    public void aRefusedUploadKeepsTheFileAndTheNextRunSendsIt() throws Exception {
        TrackingController controller = startSdk();
        File file = pendingFile(controller);
        upload.failNext(1);

        long before = System.currentTimeMillis();
        assertEquals(TrackingController.UploadResult.REPEAT_LATER, controller.runNioUpload());
        assertTrue("kept for the next run", file.exists());
        // the next run is due in an hour, not before
        assertTrue(controller.prefs.int1TmSendResult.value >= before + 3_600_000L);
        assertFalse(controller.isNioDue());

        assertEquals(TrackingController.UploadResult.SUCCESS, controller.runNioUpload());
        assertFalse(file.exists());
        assertEquals(2, upload.attempts.size());
        assertEquals(1, upload.received.size());
    }

    @Test(timeout = 90_000)
    public void theDisabledMarkerIsSentAgainUntilTheServerTakesIt() throws Exception {
        TrackingController controller = startSdk();
        upload.failNext(1);

        // retried after a random wait of up to a minute
        controller.uploadDisabledMarker(".dis", "DISABLED");

        assertEquals(2, upload.attempts.size());
        assertEquals(503, upload.attempts.get(0).status);
        ZenrevanUploadServer.Upload marker = upload.received.get(0);
        assertEquals("dis", marker.header("X-Netcheck-File-Type"));
        assertEquals(controller.getDeviceId(), marker.header("X-Netcheck-File-Device-Id"));
        assertEquals("DISABLED", new String(marker.body, "UTF-8"));
    }

    @Test
    public void aMethodTheConnectionCannotSendIsIgnoredAndTheUploadStaysAPut() throws Exception {
        HttpUploader http = new HttpUploader(new java.net.URL(upload.url()), "application/octet-stream");
        http.setMethod("PATCH");
        http.setFile(new File("x.nz2"), new byte[] {1});
        http.upload();
        assertEquals(1, upload.attempts.size());
    }

    @Test(timeout = 30_000)
    public void aTrainPortalReadingWithAWholeNumberIsTakenAndTheSecondPortalIsNotAsked() throws Exception {
        TrackingController controller = startSdk();
        com.sun.net.httpserver.HttpServer portal = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        java.util.Map<String, Integer> calls = new java.util.concurrent.ConcurrentHashMap<>();
        portal.createContext("/", exchange -> {
            calls.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
            byte[] body = "{\"latitude\":50.1,\"longitude\":8.6,\"speed\":0}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        portal.start();
        String base = "http://127.0.0.1:" + portal.getAddress().getPort();
        controller.prefs.trainSamplingUrl1.text = base + "/first";
        controller.prefs.trainSamplingUrl2.text = base + "/second";
        controller.prefs.trainSamplingDelay.value = 10;
        try {
            TrainPortalSampler.INSTANCE.startSampling();
            while (calls.getOrDefault("/first", 0) < 2 && !calls.containsKey("/second")) {
                Thread.sleep(10);
            }
            assertFalse(calls.containsKey("/second"));
        } finally {
            TrainPortalSampler.INSTANCE.resetSampling();
            portal.stop(0);
        }
    }

    @Test
    public void aFailedConfigLoadWritesTheSettingsInUseToAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the storage dir's flag file asks for it
        assertTrue(new File(app.getCacheDir().getParentFile(), "flag.on").createNewFile());
        config.put(AppConfig.ConfigKey.HOLD_DAYS.name(), "7");
        config.failing(true);
        TrackingController controller = startSdk();

        assertFalse(controller.loadRemoteConfig(controller.prefs.urlCnfAws.text));

        assertEquals(1, config.queries.size());
        File saved = new File(DeviceServices.getStorageDir(), "$mq_config.txt");
        assertTrue(saved.exists());
        JSONObject json = new JSONObject(FileTools.readFile(saved.getPath()));
        assertEquals("30", json.getString(AppConfig.ConfigKey.HOLD_DAYS.name()));
        assertEquals(controller.prefs.urlUploadAws.text, json.getString(AppConfig.ConfigKey.URL_UPLOAD_AWS.name()));
        assertEquals(30, controller.prefs.holdDays.value);
    }
}
