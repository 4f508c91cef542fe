package org.velrolia.meteorgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.ixdatra.Ixdatra;
import com.ixdatra.activities.AdaptersActivity;
import com.ixdatra.atomic.AtomicFlag;
import com.ixdatra.config.ConfigRepository;
import com.ixdatra.consent.ConsentManager;
import com.ixdatra.consent.iab.IabPreferenceWatcher;
import com.ixdatra.consent.sfbx.SfbxPreferenceListener;
import com.ixdatra.internal.IxdatraInitializer;
import com.ixdatra.lifecycle.ActivityLifecycle;
import com.ixdatra.lifecycle.ProcessLifecycle;
import com.ixdatra.lifecycle.api.ForegroundRecorder;
import com.ixdatra.partners.ConsentPartnerAdapter;
import com.ixdatra.partners.PartnerRegistry;
import com.ixdatra.ping.PingScheduler;
import com.ixdatra.products.ProductSdkLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.velrolia.lib.ConsentManager2;
import org.velrolia.lib.partnerproxy.PartnerProxy;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import de.pellatec.truth.GeoHash;
import de.pellatec.truth.GeoTruthRulesTest;
import io.draderia.sdk.Draderia;
import io.draderia.sdk.OneShotFlag;
import stubs.DraderiaServer;
import stubs.GeoTruthServer;
import sdk.data.enums.mobile.ServiceStatus;
import sdk.data.model.mobile.SimCard;
import sdk.network.CrowdSDK;
import sdk.network.TestWorker;
import sdk.network.data.jobScheduler.implementation.Worker;
import sdk.network.repository.collectors.location.LocationCollector;
import sdk.network.repository.collectors.mobile.MobileCollector;
import stubs.HiveServer;
import stubs.IxdatraServer;

/** BravoviaPartner, started by the app, driving com.ixdatra against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BravoviaTest {

    /** An adapter that the manifest meta-data names; it notes its starts and stops. */
    public static class Listed extends ConsentPartnerAdapter {
        static final List<String> events = new ArrayList<>();

        public Listed() {
            this("listed");
        }

        Listed(String id) {
            super(id, id, "1.0");
        }

        @Override
        protected Object onStart(Context context, Continuation<? super Unit> continuation) {
            events.add(getId() + " started");
            return Unit.INSTANCE;
        }

        @Override
        protected Object onStop(Context context, Continuation<? super Unit> continuation) {
            events.add(getId() + " stopped");
            return Unit.INSTANCE;
        }
    }

    /** Found and listed in the config, but not in the app's setting. */
    public static class Unlisted extends Listed {
        public Unlisted() {
            super("unlisted");
        }
    }

    private Application app;
    private IxdatraServer server;

    @Before
    public void freshProcess() throws Exception {
        ForecastSteps.cleanStart();
        ForecastSteps.freshProcessLifecycle();
        server = IxdatraServer.start().enable("listed", Map.of("key", "value")).enable("unlisted", Map.of()).ping(true, 60, false);
        Listed.events.clear();
        // the SDK's once-per-process state, as a new process has it
        for (Class<?> type : new Class<?>[]{IxdatraInitializer.class, ActivityLifecycle.class, ProcessLifecycle.class,
                PartnerRegistry.class, PingScheduler.class, ProductSdkLoader.class, ForegroundRecorder.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == AtomicFlag.class && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    ((AtomicFlag) field.get(null)).reset();
                }
            }
        }
        ReflectionHelpers.setStaticField(Ixdatra.class, "initialized", false);
        ReflectionHelpers.<OneShotFlag>getStaticField(Draderia.class, "initRequested").reset();
        ReflectionHelpers.<OneShotFlag>getStaticField(Draderia.class, "started").reset();
        ReflectionHelpers.setStaticField(Draderia.class, "isInitialized", false);
        ReflectionHelpers.setStaticField(ConfigRepository.class, "config", null);
        ReflectionHelpers.setStaticField(com.ixdatra.adapters.netcheck.NetcheckManager.class, "isPrepared", false);
        de.zenrevan.TrackingController.instance = null;
        de.zenrevan.MqService.INSTANCE = null;
        ReflectionHelpers.<java.util.concurrent.atomic.AtomicBoolean>getStaticField(de.zenrevan.MonitorService.class, "starting").set(false);
        // the crowd SDK's database and identity of the last test's application
        for (Class<?> type : new Class<?>[]{sdk.network.CrowdDatabaseHelper.class, sdk.network.IdentityManager.class,
                sdk.network.data.remote.speedtest.SpeedTestEngine.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.<Set<?>>getStaticField(ConsentManager.class, "listeners").clear();
        FirebaseRemoteConfig.publish(Map.of("bravoviaPercentage", "100", "bravoviaEnabledPartners", "listed,geotruth,draderia,p3crowd,netcheck"));
        app = RuntimeEnvironment.getApplication();
        IabPreferenceWatcher.INSTANCE.unregister(app);
        SfbxPreferenceListener.INSTANCE.unregister(app);
        // the adapters as the manifest's meta-data would register them
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new android.os.Bundle();
        }
        android.os.Bundle metaData = info.metaData;
        metaData.putString(Listed.class.getName(), "ixdatra-adapter");
        metaData.putString(Unlisted.class.getName(), "ixdatra-adapter");
    }

    @After
    public void unpublish() {
        FirebaseRemoteConfig.publish(Map.of());
        AppState.instance = null;
    }

    private void startWithConsent() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MeteorgramActivity.class).setup();
        ConsentManager2.getInstance().updateGrants(Set.of("bravovia"), true);
        PartnerProxy.getInstance().refreshPartners();
    }

    @Test
    public void theConfigStartsTheAdaptersThatTheAppsSettingEnables() {
        startWithConsent();
        ForecastSteps.await("the config is fetched", () -> server.received("config").size() == 1);
        JsonObject request = server.received("config").get(0);
        assertEquals("YOUR_BRAVOVIA_ASSET_KEY", request.get("asset").getAsString());
        assertTrue(request.getAsJsonObject("consent").get("granted").getAsBoolean());
        ForecastSteps.await("the listed adapter starts", () -> Listed.events.contains("listed started"));
        assertFalse("an adapter that the setting leaves out is disabled", Listed.events.contains("unlisted started"));

        ConsentManager2.getInstance().updateGrants(Set.of("bravovia"), false);
        PartnerProxy.getInstance().refreshPartners();
        ForecastSteps.await("without consent it stops", () -> Listed.events.contains("listed stopped"));
    }

    @Test
    public void geoTruthReportsItsPlaceWhileTheConfigListsItAndStopsWithoutConsent() throws Exception {
        GeoTruthServer geo = GeoTruthServer.start();
        geo.reset();
        String geohash = GeoHash.instance.encode(GeoTruthRulesTest.LAT, GeoTruthRulesTest.LON, 8);
        geo.addPlace(geohash.substring(0, 7), "DE", "10117");
        geo.seeDeviceIn("Germany", "Berlin", "Berlin", "10117", 0);
        server.enable("geotruth", Map.of());
        GeoTruthRulesTest.locatedAt(app, 1_000L);
        startWithConsent();
        ForecastSteps.await("GeoTruth reports", () -> !geo.reports.isEmpty());
        assertEquals(List.of(geohash.substring(0, 5)), geo.cellsAsked);
        JsonObject report = geo.reports.get(0);
        assertEquals("10117 DE " + app.getPackageName(), report.get("postal_code").getAsString() + " "
                + report.get("country").getAsString() + " " + report.get("app").getAsString());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("geotruth.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT name, postal_code, country FROM ghd", null)) {
            assertTrue(rows.moveToFirst());
            assertEquals(geohash.substring(0, 7) + " 10117 DE", rows.getString(0) + " " + rows.getString(1) + " " + rows.getString(2));
        }

        ConsentManager2.getInstance().updateGrants(Set.of("bravovia"), false);
        PartnerProxy.getInstance().refreshPartners();
        ForecastSteps.await("GeoTruth is disabled", () -> PartnerRegistry.INSTANCE.getAdapterById("geotruth").isStopped());
    }

    @Test
    public void draderiaStartsWithItsAdapterAndStopsWithoutConsent() {
        DraderiaServer draderia = DraderiaServer.start();
        draderia.setConfig(draderia.defaultConfig());
        server.enable("draderia", Map.of());
        // the heartbeat's constraints: a battery that is not low and a validated network
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ForecastSteps.onWifi(app);
        startWithConsent();
        ForecastSteps.await("Draderia starts", Draderia::isStarted, 600);
        assertFalse("its config is fetched", draderia.received("/v1/config").isEmpty());
        // WorkManager runs the SDK's schedules: a presence record, then the heartbeat (after its 10 s delay) uploads it
        ForecastSteps.await("a record is uploaded", () -> !draderia.received("/v1/records").isEmpty(), 600);
        DraderiaServer.Received upload = draderia.received("/v1/records").get(0);
        assertEquals("1 gzip", upload.encrypted + " " + upload.contentEncoding);
        assertTrue(upload.body.startsWith("{\"data\":\"") && upload.body.contains("\"key\":\""));

        ConsentManager2.getInstance().updateGrants(Set.of("bravovia"), false);
        PartnerProxy.getInstance().refreshPartners();
        ForecastSteps.await("Draderia stops", () -> !Draderia.isStarted());
    }

    @Test
    public void crowdRegistersWithItsAdapterRecordsTheServingCellAndStopsWithoutConsent() throws Exception {
        try (HiveServer hive = HiveServer.start()) {
            // the device's SIM, in service on an LTE serving cell
            TelephonyManager phone = app.getSystemService(TelephonyManager.class);
            shadowOf(phone).setSimOperator("23001");
            shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
            shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
            shadowOf(phone).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().setRegistered(true)
                    .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("230").setMnc("01").setCi(4321).setPci(77).build()).build()));
            ServiceState inService = new ServiceState();
            inService.setState(ServiceState.STATE_IN_SERVICE);
            shadowOf(phone).setServiceState(inService);
            // READ_BASIC_PHONE_STATE, which the system grants at install to an app whose manifest asks for it
            for (String asked : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (asked.equals(Manifest.permission.READ_BASIC_PHONE_STATE)) {
                    shadowOf(app).grantPermissions(asked);
                }
            }
            startCrowd(hive);
            String id = hive.registrations.get(0).get("instanceId").getAsString();
            assertEquals("the config request names the instance", id, hive.configurationRequests.get(0).get("instanceId").getAsString());
            // the mobile collector starts alongside the registration, and the coverage sample takes what it holds when the fix comes
            ForecastSteps.await("the mobile collector has the serving cell in service", () -> {
                SimCard sim = MobileCollector.INSTANCE.getSimCard();
                return !sim.getRegisteredCells().isEmpty() && sim.getServiceState() == ServiceStatus.IN_SERVICE;
            });
            submitFix();
            ForecastSteps.await("the registration and a coverage sample are uploaded", () -> {
                CrowdSDK.INSTANCE.triggerManualUpload();
                return hive.measurements.stream().map(m -> m.get("type").getAsString()).collect(Collectors.toSet())
                        .containsAll(Set.of("REGISTRATION", "COVERAGE"));
            });
            JsonObject sim = hive.measurements.stream().filter(m -> m.get("type").getAsString().equals("COVERAGE")).findFirst().get()
                    .getAsJsonObject("data").getAsJsonObject("mobileSnapshot").getAsJsonObject("dataConnectionSim");
            JsonObject cell = sim.getAsJsonArray("registeredCells").get(0).getAsJsonObject();
            assertEquals("the mobile collector's serving cell and SIM state", "4321 77 STATE_IN_SERVICE",
                    cell.get("cellId") + " " + cell.get("physicalId") + " " + sim.get("simState").getAsString());
            JobScheduler jobs = app.getSystemService(JobScheduler.class);
            java.util.function.LongSupplier crowdJobs = () -> jobs.getAllPendingJobs().stream()
                    .filter(job -> job.getService().getClassName().startsWith("sdk.network")).count();
            ForecastSteps.await("its upload and test jobs", () -> crowdJobs.getAsLong() == 2);

            ConsentManager2.getInstance().updateGrants(Set.of("bravovia"), false);
            PartnerProxy.getInstance().refreshPartners();
            ForecastSteps.await("its jobs end", () -> crowdJobs.getAsLong() == 0);
        } finally {
            resetCrowdSettings();
        }
    }

    @Test
    public void crowdsTestJobRunsTheSpeedAndLatencyTestsTheConfigEnables() throws Throwable {
        try (HiveServer hive = HiveServer.start()) {
            hive.config = "{\"speedTestBackgroundConfig\":{\"downloadUrl\":\"" + hive.speedTestUrl("download")
                    + "\",\"uploadUrl\":\"" + hive.speedTestUrl("upload") + "\",\"latencyHost\":\"127.0.0.1\",\"durationMs\":1000,"
                    + "\"maximumExecutionPerMonthWiFi\":5,\"maximumExecutionPerMonthMobile\":5},"
                    + "\"multiLatencyTestConfig\":{\"targetHosts\":[\"127.0.0.1\",\"localhost\"],\"performTraceroute\":true}}";
            System.setProperty("sdk.network.dohServer", hive.dohServer());
            System.setProperty("sdk.network.pingPort", String.valueOf(hive.pingPort()));
            startCrowd(hive);
            submitFix();
            // the job as WorkerService runs it: its worker class from the scheduled job's extras
            java.util.function.Supplier<Optional<JobInfo>> testJob = () -> app.getSystemService(JobScheduler.class).getAllPendingJobs()
                    .stream().filter(j -> TestWorker.class.getName().equals(j.getExtras().getString("worker_class"))).findFirst();
            ForecastSteps.await("the test job is scheduled", () -> testJob.get().isPresent());
            Worker worker = (Worker) Class.forName(testJob.get().get().getExtras().getString("worker_class"))
                    .getConstructor(Context.class).newInstance(app);
            kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, c) -> worker.doWork(c));
            Map<String, JsonObject> rows = new java.util.HashMap<>();
            ForecastSteps.await("the speed and latency tests' rows are uploaded", () -> {
                CrowdSDK.INSTANCE.triggerManualUpload();
                hive.measurements.forEach(m -> rows.put(m.get("type").getAsString(), m.getAsJsonObject("data")));
                return rows.keySet().containsAll(Set.of("SPEED_TEST", "MULTI_LATENCY_TEST"));
            });
            JsonObject speed = rows.get("SPEED_TEST").getAsJsonObject("speedTest");
            assertTrue("download and upload measured", speed.get("isSuccess").getAsBoolean()
                    && speed.get("downloadBps").getAsLong() > 0 && speed.get("uploadBps").getAsLong() > 0);
            assertEquals("its host resolved over DoH", "[\"127.0.0.1\"]", speed.getAsJsonObject("dnsMetrics").get("ips").toString());
            JsonObject latency = rows.get("MULTI_LATENCY_TEST").getAsJsonObject("multiLatencyTest");
            JsonObject dns = latency.getAsJsonArray("dnsResults").get(0).getAsJsonObject();
            assertEquals("localhost [\"127.0.0.1\"]", dns.get("host").getAsString() + " " + dns.get("ips"));
            List<String> pinged = new ArrayList<>();
            latency.getAsJsonArray("latencyResults").forEach(p -> pinged.add(p.getAsJsonObject().get("host").getAsString()
                    + " " + p.getAsJsonObject().get("success").getAsBoolean()));
            assertEquals(List.of("127.0.0.1 true", "localhost true"), pinged);
            assertEquals("127.0.0.1", latency.getAsJsonArray("tracerouteResults").get(0).getAsJsonObject().get("destination").getAsString());
        } finally {
            resetCrowdSettings();
        }
    }

    @Test
    public void netcheckStartsWithItsAdapterAndStopsWithoutConsent() throws Throwable {
        de.zenrevan.TrackingController controller = startNetcheck();
        assertEquals("the app prefix from the config", "meteo", controller.appKey);
        androidx.work.WorkManager work = androidx.work.WorkManager.getInstance(app);
        // traceroute is off by default
        ForecastSteps.await("its sampling and latency works are scheduled", () -> {
            try {
                for (String name : List.of("NCWork", "NCLatencyWork", "NCmqTlsLatencyWorker")) {
                    if (work.getWorkInfosForUniqueWork(name).get().isEmpty()) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        com.ixdatra.partners.PartnerAdapter adapter = PartnerRegistry.INSTANCE.getAdapterById("netcheck");
        com.ixdatra.models.Extras extras = (com.ixdatra.models.Extras) kotlinx.coroutines.BuildersKt.runBlocking(
                kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, c) -> adapter.getExtras(app, c));
        assertEquals("its device id in the adapter's extras", controller.getDeviceId(), extras.getString("id"));

        ConsentManager2.getInstance().updateGrants(Set.of("bravovia"), false);
        PartnerProxy.getInstance().refreshPartners();
        ForecastSteps.await("Netcheck stops", () -> !controller.isActive());
    }

    @Test
    public void netcheckSamplesIntoANewDailyFileRollsYesterdaysOverAndUploadsIt() throws Exception {
        stubs.ZenrevanUploadServer upload = stubs.ZenrevanUploadServer.start();
        upload.reset();
        stubs.ZenrevanConfigServer config = stubs.ZenrevanConfigServer.start();
        config.reset();
        config.put(unnamed.AppConfig.ConfigKey.HOLD_DAYS.name(), "7");
        ForecastSteps.onWifi(app);
        de.zenrevan.TrackingController controller = startNetcheck();
        java.io.File dir = app.getCacheDir().getParentFile();
        assertEquals(dir, de.zenrevan.DeviceServices.getStorageDir());
        de.zenrevan.DailyFileRecord daily = new de.zenrevan.DailyFileRecord("meteo");
        java.io.File today = new java.io.File(dir, daily.fileName(daily.refreshDayStart()));
        List<de.zenrevan.BaseExpression> written = new ArrayList<>();
        ForecastSteps.await("today's sample is written", () -> {
            // the system starts the service that the SDK asks for
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(com.ixdatra.adapters.netcheck.services.MQservice.class, started).create().startCommand(0, 1);
            }
            written.clear();
            written.addAll(netcheckRecords(today, controller.getDeviceId()));
            return written.stream().anyMatch(record -> record instanceof de.sellemex.data.impl.DeviceState);
        }, 600);
        assertEquals("perm", written.get(0).render());
        de.sellemex.data.impl.DeviceState sample = (de.sellemex.data.impl.DeviceState) written.stream()
                .filter(record -> record instanceof de.sellemex.data.impl.DeviceState).findFirst().get();
        assertEquals("the sample that the service's start took", de.sellemex.data.impl.DeviceConstants.TaskTrigger.WORKER, sample.type);
        assertFalse("after a restart today's file goes on", daily.prepareFile());

        // the day turns: today's file is yesterday's, and the next sample starts a new one and rolls it over
        java.io.File yesterday = new java.io.File(dir, controller.buildFileName(System.currentTimeMillis() - 86_400_000L, ".nq2"));
        assertTrue(today.renameTo(yesterday));
        controller.trigger(-1L, de.sellemex.data.impl.DeviceConstants.TaskTrigger.EXTERNAL);
        ForecastSteps.await("yesterday's file uploaded", () -> !upload.received.isEmpty(), 600);
        stubs.ZenrevanUploadServer.Upload got = upload.received.get(0);
        assertEquals("nz2 meteo " + controller.getDeviceId(), got.header("X-Netcheck-File-Type") + " "
                + got.header("X-Netcheck-File-Source") + " " + got.header("X-Netcheck-File-Device-Id"));
        assertEquals("the zipped daily file", List.of(yesterday.getName()), stubs.ZenrevanUploadServer.zipEntries(got.body));
        java.io.File uploaded = new java.io.File(dir, "uploaded.nz2");
        java.nio.file.Files.write(uploaded.toPath(), got.body);
        assertTrue("the sample, read back from the upload", netcheckRecords(uploaded, controller.getDeviceId()).stream().anyMatch(record ->
                record instanceof de.sellemex.data.impl.DeviceState && ((de.sellemex.data.impl.DeviceState) record).time == sample.time));
        assertFalse(yesterday.exists() || de.zenrevan.FileTools.withExtension(yesterday, ".nz2").exists());
        assertEquals("the config is fetched for this app", "meteo", config.queries.get(0).get("app"));
        assertEquals("and applied", 7, controller.prefs.holdDays.value);
    }

    /**
     * The records that the SDK's reader finds in a Netcheck file of this device with the header it
     * writes (format id, version 65); none without that header, and those before one being written.
     */
    private static List<de.zenrevan.BaseExpression> netcheckRecords(java.io.File file, String deviceId) {
        List<de.zenrevan.BaseExpression> records = new ArrayList<>();
        de.zenrevan.BinaryStore store = new de.zenrevan.BinaryStore(file);
        try {
            if (store.getLength() == 65 && store.root instanceof de.zenrevan.FileHeader && deviceId.equals(((de.zenrevan.FileHeader) store.root).deviceId)) {
                while (store.hasRemaining()) {
                    records.add(store.readNode());
                }
            }
        } catch (de.zenrevan.ArchiveException partlyWritten) {
            // the records read so far
        } finally {
            store.clear();
        }
        return records;
    }

    /** Netcheck enabled by the config with the app prefix "meteo", started from the app's start. */
    private de.zenrevan.TrackingController startNetcheck() {
        server.enable("netcheck", Map.of("appPrefix", "meteo"));
        de.zenrevan.UploadRulesTest.storeAdvertisingId(app);
        // this app's storage dir, not the one that the last test's SDK threads cached
        de.zenrevan.DeviceServices.storageDir = null;
        startWithConsent();
        ForecastSteps.await("Netcheck measures", () -> de.zenrevan.TrackingController.isInitialized()
                && de.zenrevan.TrackingController.get().isActive(), 600);
        return de.zenrevan.TrackingController.get();
    }

    private void startCrowd(HiveServer hive) {
        System.setProperty("sdk.network.hiveUrl", hive.url());
        System.setProperty("sdk.network.ntpServer", hive.ntpServer());
        server.enable("p3crowd", Map.of());
        startWithConsent();
        ForecastSteps.await("the device registers and fetches its config",
                () -> hive.registrations.size() == 1 && !hive.configurationRequests.isEmpty(), 600);
    }

    private static void submitFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationCollector.INSTANCE.submitLocation(fix);
    }

    private static void resetCrowdSettings() {
        System.setProperty("sdk.network.hiveUrl", "http://127.0.0.1:9/api/v1");
        System.setProperty("sdk.network.ntpServer", "127.0.0.1:9");
        System.setProperty("sdk.network.dohServer", "127.0.0.1:9");
        System.clearProperty("sdk.network.pingPort");
    }

    @Test
    public void itRecordsPingsAndForegroundEvents() {
        startWithConsent();
        ForecastSteps.await("a ping at start", () -> server.received("record/ping").size() == 1, 600);
        ForecastSteps.await("the foreground is recorded", () -> !server.received("record/foreground").isEmpty());
    }

    @Test
    public void adaptersActivityListsTheAdaptersAndTheirState() {
        startWithConsent();
        ForecastSteps.await("the listed adapter starts, the others stop", () -> Listed.events.contains("listed started")
                && PartnerRegistry.INSTANCE.getAdapters().stream().filter(a -> a.isStopped()).count() == 5);
        ListView list = (ListView) ((android.view.ViewGroup) Robolectric.buildActivity(AdaptersActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + ": " + ((TextView) row.findViewById(R.id.status)).getText());
        }
        assertEquals(Set.of("listed: Started", "unlisted: Stopped", "GeoTruth: Stopped", "Draderia: Stopped", "P3Crowd: Stopped", "Netcheck: Stopped"), new java.util.HashSet<>(rows));
    }
}
