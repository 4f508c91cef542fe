package de.zenrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import stubs.ZenrevanConfigServer;
import stubs.ZenrevanUploadServer;
import unnamed.AppConfig;

/** The rules the upload and config jobs rest on: retry after a failed upload, the disabled marker, the saved config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadRulesTest {

    ZenrevanUploadServer upload;
    ZenrevanConfigServer config;

    @Before
    public void servers() {
        upload = ZenrevanUploadServer.start();
        upload.reset();
        config = ZenrevanConfigServer.start();
        config.reset();
    }

    @Test
    public void aRefusedUploadKeepsTheFileAndTheNextRunSendsIt() throws Exception {
        TrackingController controller = UploadJobTest.startSdk();
        File file = UploadJobTest.pendingFile(controller);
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
        TrackingController controller = UploadJobTest.startSdk();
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
    public void aFailedConfigLoadWritesTheSettingsInUseToAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the storage dir's flag file asks for it
        assertTrue(new File(app.getCacheDir().getParentFile(), "flag.on").createNewFile());
        config.put(AppConfig.ConfigKey.HOLD_DAYS.name(), "7");
        config.failing(true);
        TrackingController controller = UploadJobTest.startSdk();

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
