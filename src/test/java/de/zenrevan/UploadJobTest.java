package de.zenrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;

import de.garrotec.wrk.NCmqFileUploadWorker;

import org.junit.Before;
import org.velrolia.meteorgram.ForecastSteps;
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

/** The upload and remote-config jobs: the one-time upload worker against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadJobTest {

    static final String APP_KEY = "meteo";
    /** What an earlier refreshAdvertisingId would have stored; its hash is the device id. */
    static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    ZenrevanUploadServer upload;
    ZenrevanConfigServer config;

    @Before
    public void servers() {
        upload = ZenrevanUploadServer.start();
        upload.reset();
        config = ZenrevanConfigServer.start();
        config.reset();
    }

    /** The SDK started as the app would (Bootstrap.init, start2 50 ms later on the main thread). */
    static TrackingController startSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // WorkManager of this test's app (Application.class gets no androidx.startup)
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        // and the storage dir of this test's app, not the one an earlier test's start cached
        DeviceServices.storageDir = null;
        app.getSharedPreferences("Cnf_" + ConfigStore.defaultKey(AppConfig.ConfigKey.KEY), 0).edit()
                .putString(AppConfig.ConfigKey.INT1_AD_UUID_VAL.name(), AD_ID).commit();
        Bootstrap.init(app, app.getPackageName(), APP_KEY, null, null, null);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue("SDK started", TrackingController.isInitialized());
        return TrackingController.get2();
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
    public void theUploadWorkerPutsEachZippedFileWithItsHeadersAndRemovesIt() throws Exception {
        TrackingController controller = startSdk();
        File file = pendingFile(controller);
        String[] parts = controller.splitFileName(file.getName());

        // a connected, validated Wi-Fi network (the worker waits for one)
        ForecastSteps.onWifi(RuntimeEnvironment.getApplication());
        OneTimeWorkRequest request = NCmqFileUploadWorker.Companion.createRequest();
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(request);
        ForecastSteps.await("upload worker done", () -> state(request) == WorkInfo.State.SUCCEEDED, 200);

        assertEquals(1, upload.received.size());
        ZenrevanUploadServer.Upload got = upload.received.get(0);
        assertEquals("nz2", got.header("X-Netcheck-File-Type"));
        assertEquals(APP_KEY, got.header("X-Netcheck-File-Source"));
        assertEquals(controller.getDeviceId(), got.header("X-Netcheck-File-Device-Id"));
        assertEquals(controller.formatDate(parts[2]), got.header("X-Netcheck-File-Date"));
        assertEquals(java.util.List.of(file.getName().replace(".nz2", ".nq2")), ZenrevanUploadServer.zipEntries(got.body));
        assertFalse("uploaded file removed", file.exists());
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

    static WorkInfo.State state(OneTimeWorkRequest request) {
        try {
            WorkInfo info = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfoById(request.getId()).get();
            return info == null ? null : info.getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
