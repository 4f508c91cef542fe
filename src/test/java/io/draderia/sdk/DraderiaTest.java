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

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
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

import stubs.DraderiaServer;

/** The Draderia SDK's rules against its stand-in servers (its jobs run from the app's start: BravoviaTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraderiaTest {
    private Application app;
    private DraderiaServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = DraderiaServer.start();
        server.setConfig(server.defaultConfig());
    }

    @Test
    public void theHeartbeatSkipsWithinHalfAnIntervalOfItsLastRun() throws Exception {
        assertEquals(ListenableWorker.Result.success(), run(PresenceWorker.class));
        assertTrue(rows() >= 1);
        // a run a minute ago, with a 30-minute interval: it neither fetches the config nor uploads
        app.getSharedPreferences("io.draderia.sdk", 0).edit().putLong("heartbeat_last_run", System.currentTimeMillis() - 60_000).commit();
        int configFetches = server.received("/v1/config").size();
        int uploads = server.received("/v1/records").size();
        assertEquals(ListenableWorker.Result.success(), run(HeartbeatWorker.class));
        assertEquals(configFetches + " " + uploads, server.received("/v1/config").size() + " " + server.received("/v1/records").size());
        assertTrue(rows() >= 1);
    }

    @Test
    public void clearDataEmptiesTheStoreAndTheKillSwitchKeepsTheSdkFromStarting() throws Exception {
        run(PresenceWorker.class);
        assertTrue(rows() >= 1);
        Draderia.clearData();
        await(() -> rows() == 0);

        BlockingQueue<Boolean> ready = new LinkedBlockingQueue<>();
        Draderia.initialize(app, ok -> {
            ready.add(ok);
            return Unit.INSTANCE;
        });
        assertEquals(Boolean.TRUE, ready.poll(20, SECONDS));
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
