package io.draderia.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.telephony.TelephonyDisplayInfo;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import io.draderia.sdk.scheduling.workers.HeartbeatWorker;
import io.draderia.sdk.scheduling.workers.PresenceWorker;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.DraderiaServer;

/** The Draderia SDK against its stand-in servers: its jobs as the adapter drives them, and its rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraderiaTest {
    private static final String HEARTBEAT = "io.draderia.sdk.heartbeat";

    private Application app;
    private DraderiaServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = DraderiaServer.start();
        server.setConfig(server.defaultConfig());
    }

    @Test
    public void initializeStartUploadClearAndStop() throws Exception {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        WorkManager.initialize(app, new Configuration.Builder().build());

        BlockingQueue<Boolean> ready = new LinkedBlockingQueue<>();
        Draderia.initialize(app, ok -> {
            ready.add(ok);
            return Unit.INSTANCE;
        });
        assertEquals(Boolean.TRUE, ready.poll(20, SECONDS));
        Draderia.start();
        assertTrue(Draderia.isStarted());
        await(() -> state(HEARTBEAT) == WorkInfo.State.ENQUEUED);

        // a presence record is stored, then the heartbeat uploads it gzipped and encrypted
        assertEquals(ListenableWorker.Result.success(), run(PresenceWorker.class));
        assertTrue(rows() >= 1);
        assertEquals(ListenableWorker.Result.success(), run(HeartbeatWorker.class));
        DraderiaServer.Received upload = server.received("/v1/records").get(0);
        assertEquals("1", upload.encrypted);
        assertEquals("gzip", upload.contentEncoding);
        assertTrue(upload.body.startsWith("{\"data\":\"") && upload.body.contains("\"key\":\""));
        assertEquals(0, rows());

        // within half an interval of that run the heartbeat skips, not even fetching the config
        int configFetches = server.received("/v1/config").size();
        assertEquals(ListenableWorker.Result.success(), run(HeartbeatWorker.class));
        assertEquals(configFetches, server.received("/v1/config").size());

        run(PresenceWorker.class);
        Draderia.clearData();
        await(() -> rows() == 0);

        Draderia.stop();
        assertFalse(Draderia.isStarted());
        await(() -> state(HEARTBEAT) == WorkInfo.State.CANCELLED);

        // the remote kill switch keeps the SDK from starting again
        server.setConfig("{\"enabled\":false}");
        block(continuation -> ConfigManager.INSTANCE.refreshConfig(app, continuation));
        Draderia.start();
        assertFalse(Draderia.isStarted());
    }

    @Test
    public void speedtestRunsAsItsIntervalAndMonthlyQuotaAllow() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("io.draderia.sdk", 0);
        prefs.edit().clear().commit();
        block(continuation -> ConfigManager.INSTANCE.refreshConfig(app, continuation));
        Location location = new Location("gps");
        assertEquals(Boolean.TRUE, block(continuation -> SpeedtestManager.INSTANCE.execute(app, location, continuation)));
        // a minute must pass between tests, and on the month's first day one test is all
        assertEquals(Boolean.FALSE, block(continuation -> SpeedtestManager.INSTANCE.execute(app, location, continuation)));

        QuotaManager quota = new QuotaManager(app, new SpeedtestConfig(null, null, true, 2, 2, null, null, null, null));
        assertFalse(quota.checkQuota());
        // 20 days into the month 2 * 20 / 30 runs are allowed: a second one, and then the month's limit is reached
        long start = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(20);
        prefs.edit().putLong("speedtest_month_start_wifi", start).putLong("speedtest_month_start_mobile", start).commit();
        assertTrue(quota.checkQuota());
        quota.recordUsage();
        assertFalse(quota.checkQuota());
        // no quota configured, no test
        assertFalse(new QuotaManager(app, new SpeedtestConfig(null, null, true, null, null, null, null, null, null)).checkQuota());
    }

    @Test
    public void ipAddressesAreMaskedToTheConfiguredBits() throws Exception {
        block(continuation -> ConfigManager.INSTANCE.refreshConfig(app, continuation));
        assertEquals("203.0.113.0", IpAddressMasker.INSTANCE.maskAddress("203.0.113.77"));
        assertEquals("2001:db8:abcd:0:0:0:0:0", IpAddressMasker.INSTANCE.maskAddress("2001:db8:abcd:12::1"));
        // a mask as wide as the address is refused, and the address stays as it is
        server.setConfig("{\"privacy\":{\"ipv4MaskBits\":32}}");
        block(continuation -> ConfigManager.INSTANCE.refreshConfig(app, continuation));
        assertEquals("203.0.113.77", IpAddressMasker.INSTANCE.maskAddress("203.0.113.77"));
    }

    @Test
    public void lteIsRefinedByTheDisplayState() {
        NetworkType2.Companion types = NetworkType2.Companion;
        assertEquals(NetworkType2.LTE, types.fromCodeAndState(13, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE));
        assertEquals(NetworkType2.LTE_CA, types.fromCodeAndState(13, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA));
        assertEquals(NetworkType2.LTE, types.fromCodeAndState(13, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO));
        assertEquals(NetworkType2.NR_NSA, types.fromCodeAndState(13, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        assertEquals(NetworkType2.NR_NSA, types.fromCodeAndState(13, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED));
        assertEquals(NetworkType2.NR, types.fromCodeAndState(20, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
    }

    /** Runs one worker as WorkManager would and returns its result. */
    private ListenableWorker.Result run(Class<? extends ListenableWorker> type) throws Exception {
        Executor executor = Executors.newSingleThreadExecutor();
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(),
                new WorkerParameters.RuntimeExtras(), 0, 0, executor, new WorkManagerTaskExecutor(executor),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        return WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(app, type.getName(), parameters).startWork().get(60, SECONDS);
    }

    private WorkInfo.State state(String uniqueName) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get(10, SECONDS);
            return infos.isEmpty() ? null : infos.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int rows() {
        try (Cursor cursor = DatabaseProvider.INSTANCE.getCachedDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT COUNT(*) FROM data_entries")) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Calls a suspend function and waits for its result. */
    private static <T> T block(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
