package sdk.network;

import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.Comparator;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import sdk.data.enums.Trusted;
import sdk.data.model.network.NetworkInfo;
import sdk.data.model.stats.TestExecutionRecord;
import sdk.data.model.time.TrueTime;
import sdk.network.data.manager.CollectionManager;
import sdk.network.data.manager.TestManager;
import sdk.network.data.remote.config.RemoteConfig;
import sdk.network.data.remote.model.LocationConfig;
import sdk.network.data.remote.model.MultiLatencyTestConfig;
import sdk.network.data.remote.model.PrivacyConfig;
import sdk.network.data.remote.model.RemoteConfigurationDto;
import sdk.network.data.remote.model.WiFiConfig;
import sdk.network.data.remote.speedtest.SpeedTestBackgroundConfig;
import sdk.network.data.remote.speedtest.SpeedTestConfig;
import sdk.network.repository.collectors.connectivity.ConnectivityCollector;
import sdk.network.repository.collectors.location.LocationCollector;

/** The crowd SDK's rules: test gates and monthly quota, the stored-value codec, IP masking. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrowdRulesTest {

    @Test
    public void quotaSpreadsTestsOverThe30DayWindow() {
        long day = DAYS.toMillis(1);
        assertEquals(0, new QuotaTracker(0, 30, 0).remainingCount(1));
        assertEquals(11 - 4, new QuotaTracker(10 * day, 30, 0).remainingCount(4));
        assertEquals(30 - 29, new QuotaTracker(45 * day, 30, 0).remainingCount(29));
    }

    @Test
    public void backgroundSpeedTestPassesVpnScreenLocationGatesAndMonthlyQuota() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkFactory.INSTANCE.createCollectionManager(app);
        // the collectors keep the first context they were given
        Context ctx = PermissionCollector.INSTANCE.getAppContext();
        CrowdDatabaseHelper db = CrowdDatabaseHelper.Companion.get(ctx);
        CollectionRecorder.INSTANCE.setDbHelper(db);
        CollectionRecorder.INSTANCE.setIdentityManager(SdkFactory.INSTANCE.createIdentityManager(ctx));
        CollectionRecorder.INSTANCE.setSystemInfoCollector(SystemInfoCollector.INSTANCE.initialize(ctx));
        CollectionRecorder.INSTANCE.setPermissionCollector(PermissionCollector.INSTANCE);
        CollectionRecorder.INSTANCE.setUsageCollector(UsageStatsCollector.INSTANCE.init(ctx));
        TestManager tests = new TestManager(ctx, SdkFactory.INSTANCE.createPreferences(ctx), CollectionManager.INSTANCE,
                SdkFactory.INSTANCE.createIdentityManager(ctx), db, UsageStatsCollector.INSTANCE, PermissionCollector.INSTANCE,
                SystemInfoCollector.INSTANCE, CollectionRecorder.INSTANCE);
        RemoteConfig.INSTANCE.setConfig$main(new RemoteConfigurationDto(new SpeedTestConfig(),
                new SpeedTestBackgroundConfig("", "", "127.0.0.1", 3000, 500, 4, 16, 65536, 50, 50_000_000, 500_000_000, false, 0, 3),
                new MultiLatencyTestConfig(), new LocationConfig(), new PrivacyConfig(), new WiFiConfig(), 60, 30, 60, null));
        long t0 = DAYS.toMillis(20_000) + HOURS.toMillis(12);

        network(ctx, NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_VPN);
        assertEquals("VPN_ACTIVE", run(tests, db, t0));
        network(ctx, NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(ctx.getSystemService(PowerManager.class)).setIsInteractive(false);
        assertEquals("SKIPPED_SCREEN_OFF", run(tests, db, t0 + MINUTES.toMillis(1)));
        shadowOf(ctx.getSystemService(PowerManager.class)).setIsInteractive(true);
        LocationCollector.INSTANCE.submitLocation(fix(true, 0));
        assertEquals("SKIPPED_MOCK_LOCATION", run(tests, db, t0 + MINUTES.toMillis(2)));
        LocationCollector.INSTANCE.submitLocation(fix(false, 10_000));
        assertEquals("SKIPPED_LOCATION_MAX_AGE", run(tests, db, t0 + MINUTES.toMillis(3)));

        // 3 a month: the first run opens the window; the share then grows by 0.1 a day
        LocationCollector.INSTANCE.submitLocation(fix(false, 0));
        assertEquals("SUCCESS", run(tests, db, t0 + MINUTES.toMillis(4)));
        assertEquals("SKIPPED_QUOTA", run(tests, db, t0 + HOURS.toMillis(1)));
        assertEquals("SUCCESS", run(tests, db, t0 + DAYS.toMillis(31)));
        assertEquals("SKIPPED_QUOTA", run(tests, db, t0 + DAYS.toMillis(41)));
        assertEquals("SUCCESS", run(tests, db, t0 + DAYS.toMillis(52)));
        // the third run of the window fills it; a full window still opens anew once it is over
        assertEquals("SUCCESS", run(tests, db, t0 + DAYS.toMillis(60)));
        assertEquals("SKIPPED_QUOTA", run(tests, db, t0 + DAYS.toMillis(60) + HOURS.toMillis(1)));
        assertEquals("SUCCESS", run(tests, db, t0 + DAYS.toMillis(62)));
    }

    @Test
    public void storedValuesRoundTripThroughTheCodec() {
        ValueCodec.INSTANCE.init(RuntimeEnvironment.getApplication());
        String text = "{\"ssid\":\"Café\"}";
        String sealed = ValueCodec.INSTANCE.encrypt(text);
        assertNotEquals(sealed, ValueCodec.INSTANCE.encrypt(text));
        assertEquals(text, ValueCodec.INSTANCE.decrypt(sealed));
        String tampered = (sealed.charAt(20) == 'A' ? "B" : "A");
        assertThrows(Exception.class, () -> ValueCodec.INSTANCE.decrypt(sealed.substring(0, 20) + tampered + sealed.substring(21)));
        assertEquals(text, ValueCodec.INSTANCE.decode(ValueCodec.INSTANCE.encode(text)));
    }

    @Test
    public void ipAddressesKeepOnlyTheConfiguredPrefix() {
        PrivacyConfig privacy = new PrivacyConfig(20, 48);
        assertEquals("203.0.112.0", IpMasker.INSTANCE.maskIpAddress(new NetworkInfo("203.0.113.77", 1, "", ""), privacy).getIpAddress());
        assertEquals("2001:db8:abcd:0:0:0:0:0",
                IpMasker.INSTANCE.maskIpAddress(new NetworkInfo("2001:db8:abcd:12::1", 1, "", ""), privacy).getIpAddress());
        assertEquals("203.0.113.77",
                IpMasker.INSTANCE.maskIpAddress(new NetworkInfo("203.0.113.77", 1, "", ""), new PrivacyConfig()).getIpAddress());
    }

    private static String run(TestManager tests, CrowdDatabaseHelper db, long time) throws InterruptedException {
        TrueTime trueTime = new TrueTime(time, Trusted.ALREADY_TRUSTED, 0);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> tests.performBackgroundSpeedTest(trueTime, cont));
        return db.getStatsBeforeDay(new TrueTime(time + DAYS.toMillis(2), Trusted.ALREADY_TRUSTED, 0)).stream()
                .max(Comparator.comparingLong(TestExecutionRecord::getTimestampMillis)).get().getResult().name();
    }

    private static void network(Context ctx, int... transports) {
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(caps).addTransportType(transport);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ConnectivityCollector.INSTANCE.notifyConnectivityChanged();
    }

    private static Location fix(boolean mock, long ageMillis) {
        Location fix = new Location("gps");
        fix.setAccuracy(10f);
        fix.setMock(mock);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - ageMillis * 1_000_000);
        return fix;
    }
}
