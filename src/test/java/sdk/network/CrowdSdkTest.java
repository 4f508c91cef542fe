package sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdk.network.repository.collectors.location.LocationCollector;
import stubs.HiveServer;

/** CrowdSDK.init, a manual upload and stop, against the Hive API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrowdSdkTest {

    @Test
    public void initRegistersAndFetchesConfigThenUploadsAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try (HiveServer hive = HiveServer.start()) {
            System.setProperty("sdk.network.hiveUrl", hive.url());
            System.setProperty("sdk.network.ntpServer", hive.ntpServer());
            String id = init(app);
            assertEquals(id, CrowdSDK.INSTANCE.getInstanceId().getValue());
            waitFor(() -> hive.registrations.size() == 1);
            assertEquals(id, hive.registrations.get(0).get("instanceId").getAsString());
            assertEquals("JUST_SYNCED_AND_TRUSTED",
                    hive.registrations.get(0).getAsJsonObject("time").get("trusted").getAsString());
            assertEquals(id, hive.configurationRequests.get(0).get("instanceId").getAsString());
            assertEquals(2, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.52);
            fix.setLongitude(13.40);
            fix.setAccuracy(8f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            LocationCollector.INSTANCE.submitLocation(fix);

            waitFor(() -> {
                CrowdSDK.INSTANCE.triggerManualUpload();
                return uploadedTypes(hive).containsAll(Set.of("REGISTRATION", "COVERAGE"));
            });
            JsonObject coverage = hive.measurements.stream()
                    .filter(m -> m.get("type").getAsString().equals("COVERAGE")).findFirst().get();
            assertEquals(52.52, coverage.getAsJsonObject("data").getAsJsonObject("locationSnapshot")
                    .get("lat").getAsDouble(), 0.0);

            CrowdSDK.INSTANCE.stop(app);
            assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
            assertEquals("", CrowdSDK.INSTANCE.getInstanceId().getValue());

            // started again (consent given again): the same instance, jobs back
            assertEquals(id, init(app));
            assertEquals(2, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
            CrowdSDK.INSTANCE.stop(app);
        } finally {
            System.setProperty("sdk.network.hiveUrl", "http://127.0.0.1:9/api/v1");
            System.setProperty("sdk.network.ntpServer", "127.0.0.1:9");
        }
    }

    private static String init(Application app) throws InterruptedException {
        BlockingQueue<String> started = new LinkedBlockingQueue<>();
        CrowdSDK.INSTANCE.init(app, id -> { started.add(id); return Unit.INSTANCE; },
                e -> { started.add("error " + e); return Unit.INSTANCE; });
        waitFor(() -> !started.isEmpty());
        return started.poll();
    }

    private static Set<String> uploadedTypes(HiveServer hive) {
        return hive.measurements.stream().map(m -> m.get("type").getAsString()).collect(Collectors.toSet());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
