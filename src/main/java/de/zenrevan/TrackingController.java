package de.zenrevan;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import de.garrotec.wrk.NCmqFileUploadWorker;
import de.garrotec.wrk.NCmqLatencyWorker;
import de.garrotec.wrk.NCmqSrvWrkr;
import de.garrotec.wrk.NCmqTlsLatencyWorker;
import de.garrotec.wrk.NCmqTracerouteWorker;
import de.garrotec.sys.CallLog;
import de.sellemex.data.impl.CellRecord;
import de.sellemex.data.impl.DeviceConstants;
import de.sellemex.data.impl.EnvironmentSample;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class TrackingController implements BuildFlags {

	public static final class ServiceClasses {
		public final Class mainService;
		public final Class activityService;
		public final Class jobService;

		public ServiceClasses(Class mainService, Class activityService, Class jobService) {
			this.mainService = mainService;
			this.activityService = activityService;
			this.jobService = jobService;
		}
	}

	private static final String TAG = "MCsrvCtrl";

	/**
	 * Set by start. Static getters dereference it and fail before start has run.
	 */
	public static TrackingController instance;

	public final String appKey;
	public final unnamed.AppConfig prefs;
	public final SampleController sampler;
	public volatile Thread loopThread;
	public final ServiceClasses serviceClasses;
	public String cachedDeviceId;
	public String fallbackId;
	public final Semaphore sampleSemaphore;
	public long lastSampleTime;
	public String geofenceText = null;
	public Location lastLocation;
	public Location currentLocation = null;

	public final SignalMonitor settings;

	public final LogSink listener;

	public boolean adErrorLogged;
	public ObjectList callRecords = ObjectList.create(CallLog.CallRecord.class);

	public static boolean isInitialized() {
		return instance != null;
	}

	/**
	 * Cancels TLS latency work when interval settings changed
	 */
	public static void cancelLegacyTlsLatencyWorker() {
		try {
			List<WorkInfo> workInfos = WorkManager
					.getInstance(DeviceServices.getApplication())
					.getWorkInfosForUniqueWork("NCmqTlsLatencyWorker")
					.get();
			if (!workInfos.isEmpty()) {
				final String tag = "NCmqTlsLatencyWorker_" +
						TrackingController.get().getLatencyV2RepeatInterval() + "_" +
						TrackingController.get().getLatencyV2FlexInterval();
				if (!workInfos.get(0).getTags().contains(tag)) {
					WorkManager.getInstance(DeviceServices.getApplication())
							.cancelWorkById(workInfos.get(0).getId());
				}
			}
		} catch (ExecutionException | InterruptedException ex) {
			Logger.debug(TAG, ex.getLocalizedMessage());
		}
	}

	/**
	 * Expires traceroute work when interval settings changed
	 */
	public static void cancelMismatchedTracerouteWork() {
		try {
			List<WorkInfo> workInfos = WorkManager
					.getInstance(DeviceServices.getApplication())
					.getWorkInfosForUniqueWork("NCmqTracerouteWorker")
					.get();
			if (!workInfos.isEmpty()) {
				final String tag = "NCmqTracerouteWorker" +
						'_' +
						TrackingController.get().getTracerouteRepeatInterval() +
						'_' +
						TrackingController.get().getTracerouteFlexInterval();
				if (!workInfos.get(0).getTags().contains(tag)) {
					WorkManager.getInstance(DeviceServices.getApplication())
							.cancelWorkById(workInfos.get(0).getId());
				}
			}
		} catch (ExecutionException | InterruptedException ex) {
			Logger.debug(TAG, ex.getLocalizedMessage());
		}
	}

	/**
	 * Returns null on any failure: connect or read timeout (5 s each), HTTP error or invalid JSON.
	 * Callers treat null as "no config".
	 */
	public static JSONObject fetchJson(String url, String appKey, String deviceId) {
		assert FileTools.isBlank(url) == false;
		assert FileTools.isBlank(appKey) == false;

		JSONObject result = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			conn = (HttpURLConnection) buildUrl(url, appKey, deviceId).openConnection();
			final boolean ssl = conn instanceof HttpsURLConnection;
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setAllowUserInteraction(false);
			conn.setDoOutput(false);
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String txt = FileTools.readAllLines(reader, appKey + '-' + deviceId, null);
			result = new JSONObject(txt);
		} catch (Throwable x) {
			if (SdkApplication.isDebugFlagSet()) {
				Logger.debug(TAG, "Error (only application debug!):");
				Logger.debugThrowable(TAG, x);
			}
		} finally {
			FileTools.closeQuietly(reader);
		}

		return result;
	}

	/**
	 * Device signal related settings.
	 */
	public static SignalMonitor getSettings() {
		return instance.settings;
	}

	public static SampleController getSampler() {
		return instance.sampler;
	}

	public static void start( //------------------------------------------------------------ start
	                                String appKey, TrackingController.ServiceClasses serviceClasses) {
		Logger.debug(TAG, "initialized");
		instance = new
				TrackingController(appKey, serviceClasses);
		// Applies current settings once without reloading the config.
		get().onResume(false);
		Logger.debug(TAG, "performance time: " + get().getPerformanceTestTime());
		// All worker scheduling and performance test setup below run only when DEBUG is set.
		if (DEBUG) {
			try {
				Method forName = Class.class.getDeclaredMethod("forName", String.class);
				Method getDeclaredMethod = Class.class.getDeclaredMethod(
						"getDeclaredMethod", String.class, Class[].class);

				Class<?> vmRuntimeClass =
						(Class<?>) forName.invoke(
								null, "dalvik.system.VMRuntime");
				Method getRuntime = (Method) getDeclaredMethod.invoke(
						vmRuntimeClass, "getRuntime", null);
				Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(
						vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
				Object vmRuntime = getRuntime.invoke(null);
				setHiddenApiExemptions.invoke(vmRuntime, new Object[]{new String[]{"L"}});
			} catch (Throwable x) {
				Logger.debugFormat(TAG, "reflect bootstrap failed:", x);
			}

			MqService.getInstance();

			PeriodicWorkRequest wrkNCwork = NCmqSrvWrkr.buildRequest();
			WorkManager
					.getInstance(DeviceServices.getApplication())
					.enqueueUniquePeriodicWork("NCWork", ExistingPeriodicWorkPolicy.KEEP, wrkNCwork);

			// REPLACE re-creates the latency work on every start, unlike the KEEP policy used for
			// the other workers.
			if (get().prefs.latency.value) {
				// add latency measuring if enabled
				PeriodicWorkRequest wrkLatencyWork = NCmqLatencyWorker.buildRequest();
				WorkManager
						.getInstance(DeviceServices.getApplication())
						.enqueueUniquePeriodicWork("NCLatencyWork", ExistingPeriodicWorkPolicy.REPLACE,
								wrkLatencyWork);
			}
			if (get().prefs.latencyTls.value) {
				cancelLegacyTlsLatencyWorker();
				final PeriodicWorkRequest wrkVersionedLatency = NCmqTlsLatencyWorker.buildRequest();
				WorkManager
						.getInstance(DeviceServices.getApplication())
						.enqueueUniquePeriodicWork("NCmqTlsLatencyWorker", ExistingPeriodicWorkPolicy.KEEP,
								wrkVersionedLatency);
			} else {
				WorkManager
						.getInstance(DeviceServices.getApplication())
						.cancelUniqueWork("NCmqTlsLatencyWorker");
			}
			// Throughput work is cancelled on every start.
			WorkManager
					.getInstance(DeviceServices.getApplication())
					.cancelUniqueWork("NCthroughputWork");

			if (get().isTracerouteEnabled()) {
				cancelMismatchedTracerouteWork();
				final PeriodicWorkRequest wrkTraceroute = NCmqTracerouteWorker.buildRequest();
				WorkManager
						.getInstance(DeviceServices.getApplication())
						.enqueueUniquePeriodicWork("NCmqTracerouteWorker",
								ExistingPeriodicWorkPolicy.KEEP,
								wrkTraceroute);
			}
			final long perfTestTime = get().getPerformanceTestTime();
			final long now = System.currentTimeMillis();
			if (get().isPerformanceTestActive()) {
				// MIN_VALUE and MAX_VALUE mean no test is scheduled. The next run is set to repeat
				// days plus a random 0 to flex*24-1 hours, e.g. 30 days + 0..671 h with the
				// defaults 30 and 28.
				if (perfTestTime == Long.MIN_VALUE || perfTestTime == Long.MAX_VALUE) {
					final short flexInterval = get().getPerformanceTestFlexInterval();
					final long testTime = System.currentTimeMillis() +
							get().getPerformanceTestRepeatTime() * 24 * 3600000L +
							(new Random().nextInt(flexInterval * 24) * 3600000L);
					get().setPerfTestTime(testTime);
					get().setLastPerfRun(System.currentTimeMillis());
				} else if (perfTestTime + get().getPerformanceTestWaitLoc() < now) {
					get().tryPerformance(
							get().getPerformanceTestWaitConn() +
									get().getPerformanceTestWaitLoc());
				}
			}
		}
	}

	public static TrackingController get() {
		return instance;
	}

	public static URL buildUrl(String url, String appKey, String deviceId)
			throws MalformedURLException {

		// Parameters are appended without URL encoding. The URL must already end in '?' or '&'.
		final String jsonUrl = url + "app=" + appKey +
				"&device_id=" + deviceId + "&sdk_version=6.5.2";

		return new URL(jsonUrl);
	}

	public TrackingController(String appKey, TrackingController.ServiceClasses serviceClasses) {
		this.appKey = appKey;
		this.serviceClasses = serviceClasses;
		prefs = new unnamed.AppConfig();
		sampler = new SampleController(appKey);
		settings = new SignalMonitor(this);
		listener = new LogSink() {
			public void write(LogEntry logLine) {
				onEvent(logLine);
			}
		};
		// SHA-512 of the stored advertising id. getDeviceId uses it only when CryptoCodec yields
		// no id.
		fallbackId = HashUtil.sha512(prefs.int1AdUuidVal.text);
		sampleSemaphore = new Semaphore(1);
		lastSampleTime = Long.MIN_VALUE;
		// A negative value means no environment type is set. Otherwise the value is an ordinal
		// into EnvironmentType, and an out-of-range value throws here.
		if (prefs.internalIoe.value >= 0) {
			sampler.setEnvironmentType(EnvironmentSample.EnvironmentType.values()[prefs.internalIoe.value]);
		}
		// A change in either settings store restarts via onResume(true).
		final ConfigStore.ConfigListener listener = new ConfigStore.ConfigListener() {
			public void onChanged() {
				TrackingController.this.onResume(true);
			}
		};
		prefs.getSettings().addListener(listener);
		SdkApplication.getInstance().requireSettings().addListener(listener);

		if (!DEBUG) {
			// add shutdown hook for restart
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					AlarmRestartReceiver.startAlarmRestartExit();
				}
			});

			// start auto restart alarm
			AlarmRestartReceiver.startAlarmRestartAuto();
		}
	}

	public boolean isActive() {
		return prefs.active.value;
	}

	public boolean setActive(boolean active) {
		// Returns true only when the state actually changed.
		if (active == isActive()) {
			return false;
		}
		prefs.active.value = active;
		return true;
	}

	public boolean isGeofenceEnabled() {
		return prefs.geofence.value;
	}

	/**
	 * The restart alarm may start the service class only while tracking is active and background
	 * sampling is allowed, the same condition restartService checks.
	 */
	public boolean canRestart() {
		return isActive() && isCapSampleBackground();
	}

	/**
	 * Ready once the sample loop runs; startLoop starts the sampler with it.
	 */
	public boolean isReady() {
		return isLoopActive();
	}

	/**
	 * The service's loop check (checkLoop) is wanted while tracking is active.
	 */
	public boolean isMscEnabled() {
		return isActive();
	}

	/**
	 * Samples are handed to sendAll only while the SDK may go online.
	 */
	public boolean isUploadEnabled() {
		return prefs.online.value;
	}

	/**
	 * No setting selects single-shot latency: each test runs getNumberOfPings() probes and asks
	 * for a LATENCY sample.
	 */
	public boolean isSingleShot() {
		return false;
	}

	/**
	 * The GPS service may run while the screen is off only when tracking is active and
	 * background sampling is allowed.
	 */
	public boolean wantsGpsService() {
		return isActive() && isCapSampleBackground();
	}

	public boolean isStoreFullBssid() {
		return prefs.storeFullBssid.value;
	}

	public void setUseFullBssid(boolean flag) {
		prefs.storeFullBssid.value = flag;
	}

	/**
	 * Expects "source_device_time.type" or "source_device_time_x.type". For example
	 * "key_dev_17000000.nz2" gives {key, dev, 1700000000000, nz2}. Underscores inside the app key
	 * or device id shift the parts. Fewer than three parts or a missing dot throw.
	 */
	public final String[] splitFileName(String fullFileName) {
		final String[] result = new String[4];

		final String[] subS = fullFileName.split("_");
		result[0] = subS[0];
		result[1] = subS[1];
		if (subS.length == 4) {
			result[2] = subS[2] + "00000";
			result[3] = subS[3].split("\\.")[1];
		} else {
			final String[] subS2 = subS[2].split("\\.");
			result[2] = subS2[0] + "00000";
			result[3] = subS2[1];
		}

		return result;
	}

	public final int readFileVersion(File file) {
		// 65 is returned when the file cannot be opened or read.
		int result = 65;
		try {
			final RecordFormat rf = new BinaryStore().tryOpen(file);
			result = rf.getLength();
			rf.clear();
		} catch (Exception ex) {
			// unreadable file: default version
		}
		return result;
	}

	public boolean isLegacyMode() {
		return false;
	}

	public boolean isTrainSamplingActivated() {
		return prefs.trainSamplingActivated.value;
	}

	public String getTrainSamplingUrl(int index) {
		switch (index) {
			case 0:
				return prefs.trainSamplingUrl1.text;
			case 1:
				return prefs.trainSamplingUrl2.text;
			// Only indexes 0 and 1 exist. Others yield an empty string.
			default:
				return "";
		}
	}

	public long getTrainSamplingDelay() {
		return prefs.trainSamplingDelay.value;
	}

	public long getPortalBlockTime() {
		return prefs.int1TrainSamplingNotWorking.value;
	}

	public void blockPortal() {
		Logger.debug(TAG, "Blocking portal usage for 5 minutes!");
		// Stores an absolute end time, now + 5 min, which getPortalBlockTime returns.
		prefs.int1TrainSamplingNotWorking.value = System.currentTimeMillis() + 5L * 60 * 1000;
	}

	public boolean isTracerouteEnabled() {
		return prefs.tracerouteEnabled.value;
	}

	public String getSomeString() {
		return prefs.someString.text;
	}

	public String getPerformanceTestUrl() {
		return prefs.performanceTestUrl.text;
	}

	public void setCallActive(boolean val) {
		getSettings().setCallActive(val);
	}

	public boolean isSignalBoostEnabled() {
		return getSettings().isBoostEnabled();
	}

	public boolean isLatencyEnabled() {
		return prefs.latency.value;
	}

	public long getLatencyExecTime() {
		return prefs.int1LatencyExec.value;
	}

	public boolean isLatencyTls() {
		return prefs.latencyTls.value;
	}

	public boolean isLatencyV2Wait() {
		return prefs.latencyV2Wait.value;
	}

	public short getLatencyV2RepeatInterval() {
		return prefs.latencyV2RepeatInterval.value;
	}

	public short getLatencyV2FlexInterval() {
		return prefs.latencyV2FlexInterval.value;
	}

	public short getLatencyV2Timeout() {
		short timeout = prefs.latencyV2Timeout.value;
		// Values above 10000 are replaced by 1000, not clamped to 10000.
		return timeout > 10000 ? (short) 1000 : timeout;
	}

	public short getTracerouteMaxHops() {
		return prefs.tracerouteMaxHops.value;
	}

	public long getTracerouteTimeout() {
		return prefs.tracerouteTimeout.value;
	}

	public short getTracerouteRepeatInterval() {
		return prefs.tracerouteRepeatInterval.value;
	}

	public short getTracerouteFlexInterval() {
		return prefs.tracerouteFlexInterval.value;
	}

	public int getNumberOfPings() {
		return prefs.numberOfPings.value;
	}

	public int getPingTimeout() {
		return prefs.pingTimeout.value;
	}

	public long getGeofenceSamplesDelay() {
		return prefs.geofenceSamplesDelay.value;
	}

	public int getGeofenceNumOfSamples() {
		return prefs.geofenceNumOfSamples.value;
	}

	public final void onEvent(LogEntry logLine) {
		// Entries at or above the configured level are passed to the sampler.
		if (logLine.level.ordinal() >= prefs.logTable.getSelected().ordinal()) {
			sampler.record(logLine);
		}
	}

	public boolean isPerformanceTestActive() {
		return prefs.performanceTestActiveV3.value;
	}

	public long getPerformanceTestTime() {
		return prefs.int1TmPerfTest.value;
	}

	public void setPerfTestTime(long time) {
		// A time in the past is replaced by one day from now.
		if (time < System.currentTimeMillis()) {
			time = System.currentTimeMillis() + (1000L * 60 * 60 * 24);
		}
		prefs.int1TmPerfTest.setValue(time);
		prefs.reload();
		Logger.info(TAG, "Performance test time set: " + new Date(time));
	}

	public short getPerformanceTestFlexInterval() {
		final short f = this.prefs.performanceTestFlexInterval.value;
		// Non-positive values become 28. This also keeps the Random.nextInt bound in start
		// positive.
		return f > 0 ? f : 28;
	}

	public Long getLastPerfExecTime() {
		return prefs.int1TmPerfLastExe.value;
	}

	public void setLastPerfRun(long time) {
		prefs.int1TmPerfLastExe.value = time;
		prefs.reload();
		Logger.debug(TAG, "Performance last execution time set: " + new Date(time));
	}

	public short getPerformanceTestRepeatTime() {
		final short v = prefs.performanceTestRepeatTime.value;
		// Negative values become 30. Zero is kept.
		return v < 0 ? (short) 30 : v;
	}

	public boolean tryPerformance(long timeout) {
		boolean performanceAllowed = get().isPerformanceTestActive() &&
				NetworkClassifier.INSTANCE.shouldSample(timeout);

		if (performanceAllowed) {
			PerformanceTestScheduler.INSTANCE.scheduleTest();
			return true;
		}
		return false;
	}

	public Long getPerformanceTestWaitConn() {
		return prefs.performanceTestWaitConn.value;
	}

	public Long getPerformanceTestWaitLoc() {
		return prefs.performanceTestWaitLoc.value;
	}

	public short getPerformanceTestUploadSize() {
		final short val = prefs.performanceTestUploadSize.value;
		// Valid range is 1..10. Anything else becomes 1.
		return (val > 10) || (val <= 0) ? (short) 1 : val;
	}

	public int getPerformanceTestTimeoutConn() {
		return this.prefs.performanceTestTimeoutConn.value;
	}

	public int getPerformanceTestTimeoutRead() {
		return this.prefs.performanceTestTimeoutRead.value;
	}

	public int getPerformanceTestTimeoutWrite() {
		return this.prefs.performanceTestTimeoutWrite.value;
	}

	public long getPerformanceTestTimeout() {
		return this.prefs.performanceTestTimeout.value;
	}

	public ConnectionMode getTechnology() {
		return (ConnectionMode) prefs.performanceTestPrefConn.getSelected();
	}

	public void setConnectionType(ConnectionType val) {
		// Unchanged values are not written, which avoids a reload.
		if (val == this.prefs.int1TmPerfLastConn.getSelected()) {
			return;
		}

		this.prefs.int1TmPerfLastConn.select(val);
		this.prefs.reload();
		Logger.debug(TAG, "Performance last connection type updated to " + val);
	}

	public ConnectionType getConnectionType() {
		return (ConnectionType) prefs.int1TmPerfLastConn.getSelected();
	}

	public boolean isLocationServer2() {
		return prefs.locationServer2.value;
	}

	public boolean isBoostEnabled() {
		return prefs.latencyBoost.value;
	}

	public long getLatencyBoostUntil() {
		return prefs.int1LatencyBoost.value;
	}

	public void setLatencyBoostTime(long time) {
		prefs.int1LatencyBoost.value = time;
		prefs.reload();
		Logger.debug(TAG, "latency boost time set to " + time);
	}

	public void setLatencyExecTime(long time) {
		prefs.int1LatencyExec.value = time;
		prefs.reload();
	}

	public short getLatencyExecTimespan() {
		final short v = prefs.latencyExecTimespan.value;
		// Valid range is 1..59 minutes. Anything else becomes 5.
		return (v >= 60) || (v <= 0) ? (short) 5 : v;
	}

	public long getLatencyBoostDelay() {
		long v = prefs.latencyBoostDelay.value;

		// Delays below one minute become one hour (3600000 ms).
		return v < (60 * 1000L) ? (60L * 60 * 1000) : v;
	}

	public short getLatencyRepeatInterval() {
		return prefs.latencyRepeatInterval.value;
	}

	public short getLatencyFlexInterval() {
		return prefs.latencyFlexInterval.value;
	}

	public void checkLatencyBoost() {
		Logger.debug(TAG, "checkLatencyBoost()");
		final long boostUntil = getLatencyBoostUntil();
		// MIN_VALUE and MAX_VALUE for boostUntil mean no boost scheduled.
		if (instance.prefs.latency.value && isBoostEnabled()
				&& boostUntil != Long.MIN_VALUE && boostUntil != Long.MAX_VALUE
				&& boostUntil < System.currentTimeMillis()) {
			try {
				if (isInitialized()) {
					final long lastExec = getLatencyExecTime();
					final short timespan = getLatencyExecTimespan();
					// MIN_VALUE and MAX_VALUE mean no recorded run. If the last run is within the
					// timespan (e.g. 5 min = 300000 ms), the boost is postponed by that span.
					if (lastExec != Long.MAX_VALUE && lastExec != Long.MIN_VALUE) {
						final long elapsed = System.currentTimeMillis() - lastExec;
						final long timespanMs = timespan * 60000L;
						// last run too recent: postpone boost
						if (elapsed < timespanMs) {
							setLatencyBoostTime(System.currentTimeMillis() + timespanMs);
							return;
						}
					}
					setLatencyBoostTime(System.currentTimeMillis() + getLatencyBoostDelay());
					Logger.debug(TAG, "Start latency boost test!");
					LatencySampler.INSTANCE.startLatencyTest(false);
				}
			} catch (Exception ex) {
				Logger.debug(TAG, "Issue while starting latency boost test!");
				Logger.debug(TAG, ex.getLocalizedMessage());
			}
		}
	}

	public String getLocations() {
		return prefs.locations.text;
	}

	public final String formatDate(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
				Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date dt = new Date();

		try {
			long tm = Long.parseLong(str);
			dt = new Date(tm);
		} catch (Exception ex) {
			dt.setHours(0);
			dt.setMinutes(0);
			dt.setSeconds(0);
		}

		return format.format(dt);
	}


	public final void addUploadHeaders(HttpUploader http, File file) {
		final String[] fileData = splitFileName(file.getName());
		try {
			http.addHeader("X-Netcheck-File-Type", fileData[3]);
			http.addHeader("X-Netcheck-File-Version", String.valueOf(readFileVersion(file)));
			http.addHeader("X-Netcheck-File-Source", fileData[0]);
			http.addHeader("X-Netcheck-File-Device-Id", fileData[1]);
			http.addHeader("X-Netcheck-File-Date", formatDate(fileData[2]));
			http.addHeader("X-Netcheck-Debug", String.valueOf(DeviceServices.isDebugOn()));
		} catch (Exception ex) {
			Logger.debug(TAG, "Error adding HTTP headers!");
			Logger.debug(TAG, ex.getLocalizedMessage());
		}
	}

	public Class getMainService() {
		return serviceClasses.mainService;
	}

	public Class getActivityService() {
		return serviceClasses.activityService;
	}

	public Class getJobService() {
		return serviceClasses.jobService;
	}

	/**
	 * writes the current settings to a file if loading of the remote configuration fails
	 */
	public final void saveConfigToFile() {
		try {
			JSONObject jobj = new JSONObject();
			Iterable<Setting> entries = prefs.getSettings().getEntries();

			for (Setting sx : entries) {
				// Only enabled settings without local changes are written. Write errors are
				// swallowed.
				if (sx.isEnabled() && !sx.isDirty()) {
					jobj.put(sx.getKey(), sx.getValueString());
				}
			}

			FileTools.writeFile(SdkApplication.getStorageDirectory() + "/$mq_config.txt",
					jobj.toString(2));
		} catch (Throwable x) {
			assert false;
		}
	}

	public void onCoreUpdate(boolean loadConfig) {
		if (loadConfig) {
			prefs.reload();
		}
		prefs.start();
		if (isActive()) {
			if (getNioElapsed() > 0) {
				new Thread(TAG + "_nio") {
					public void run() {
						runNioUpload();
					}
				}.start();
			}
		}
	}

	public final void onResume(boolean loadConfig) {
		// Set by runNioUpload. It swallows exactly one onResume call and is then cleared.
		if (skipNextStart) {
			skipNextStart = false;
			return;
		}

		boolean restartRequired = loadConfig;

		// Without mainService or jobService, background sampling is switched off.
		if (serviceClasses.mainService == null || serviceClasses.jobService == null) {
			prefs.capSampleBg.value = false;
		}

		if (!DEBUG) {
			restartService(restartRequired);
		}

		// When inactive, the disabled marker is attempted at most once per 24 h.
		if (!prefs.active.value && (System.currentTimeMillis() > prefs.int1TmSendDisabled.value)) {
			startDisableThread();
			prefs.int1TmSendDisabled.setValue(System.currentTimeMillis() + 86400000L);
			prefs.reload();
		}

		// configure log if set in config
		Logger.removeSink(listener);
		if (!((LogLevel) prefs.logTable.getSelected()).isNone()) {
			Logger.addSink(listener);
		}

		// enable/disable some parameters in app
		boolean dbgOn = SdkApplication.isDebugFlagSet();
		prefs.setOption(prefs.int1TmSendResult, dbgOn);
		prefs.setOption(prefs.int1ConfigLoad, dbgOn);
		prefs.setOption(prefs.int1ConfigBlck, dbgOn);
	}

	public Thread disableThread;
	public boolean skipNextStart;
	public final AtomicBoolean nioRunning = new AtomicBoolean(false);

	public final void startDisableThread() {
		// Only one disable thread per instance. It is cleared only when tracking is reactivated,
		// so after a marker upload no further thread starts.
		if ((disableThread != null) || !prefs.online.value) {
			return;
		}

		disableThread = new Thread(TAG) {
			public void run() {
				// Waits 10 minutes and gives up if tracking was switched back on meanwhile.
				FileTools.sleep(10 * 60 * 1000);
				if (prefs.active.value) {
					disableThread = null;
					return;
				}
				uploadDisabledMarker(".dis", "DISABLED");
			}
		};
		disableThread.start();
	}

	public final void uploadDisabledMarker(String extension, String marker) {
		if (!prefs.online.value) {
			return;
		}
		try {
			final URL url = new URL(prefs.urlUploadAws.text);
			final String fileName = buildFileName(System.currentTimeMillis(), extension);
			// Retries until the server reports success, sleeping a random 0 to 59 s between
			// attempts. The marker bytes are sent directly; the file is only used for its name.
			while (true) {
				final HttpUploader http = new HttpUploader(url, "application/octet-stream");
				http.setMethod("PUT");
				final byte[] data = marker.getBytes();
				final File file = new File(fileName);
				addUploadHeaders(http, file);
				http.setFile(file, data);

				try {
					final HttpResult result = http.upload();
					Logger.debugFormat(TAG, "%s upload finished: %s", fileName, result);
					if (result.isSuccess()) {
						break;
					}
				} catch (Throwable x) {
					if (SdkApplication.isDebugFlagSet()) {
						Logger.debug(TAG, "Error (only application debug!):");
						Logger.errorThrowable(TAG, x);
					}
				}

				FileTools.sleep(new Random().nextInt(60000));
			}
		} catch (Throwable x) {
			if (SdkApplication.isDebugFlagSet()) {
				Logger.debug(TAG, "Error (only application debug!):");
				Logger.debugThrowable(TAG, x);
			}
		}
	}

	public final String buildFileName(long time, String type) {
		// time / 100000 drops the last five digits, i.e. 100 s resolution. splitFileName appends
		// "00000" to restore milliseconds, e.g. 1700000012345 becomes "17000000", which reads back
		// as 1700000000000.
		return String.format(Locale.ROOT, "%s_%s_%d%s", appKey, get().getDeviceId(), time / 100000L, type);
	}

	public void setSignalBoostEnabled(boolean mode) {
		getSettings().setBoostEnabled(mode);
		updateBoost(getGroup(), mode);
	}

	public boolean isSendAllowed(List data) {
		return false;
	}

	public void sendAll(List data) {
		isSendAllowed(SampleFilter.filterSamples(data, null));
	}

	public long getNioElapsed() {
		if (nioRunning.get()) {
			return 0;
		}

		long val = prefs.int1TmSendResult.value;
		long diff = System.currentTimeMillis() - val;

		Logger.debugFormat(TAG, "nioCheckForRun(): %dm", diff / (60 * 1000));

		return diff;
	}

	// ------------------------------------------------------------------
	public final void runSampleLoop(long normalMs, long motionMs) {
		Logger.info(TAG, "starting");
		if (SdkApplication.isDebugFlagSet()) {
			ToastUtil.showToast("tracking started");
		}

		final Thread currentThread = Thread.currentThread();
		long lastWriteTm = 0;
		int scnt = 0;

		try {
			while (loopThread == currentThread && isActive()) {
				final long now = System.currentTimeMillis();
				// The expiry moves 24 h ahead only on a successful refresh, so a failing lookup is
				// retried every loop round.
				if (now > prefs.int1AdUuidTm.value) {
					refreshAdvertisingId();
				}
				final boolean androidMoving = ActivityTracker.getInstance().isActiveSince(now);
				if (androidMoving) {
					// Any motion resets the idle counter, so the two extra samples at motion pace
					// follow every movement.
					scnt = 0;
				}
				final long diff = now - lastWriteTm;

				Logger.debugFormat(
						TAG, "time since last write: %s  is moving: %s scnt %d",
						diff, androidMoving, scnt);

				// not due and not moving: skip the sample after two idle rounds
				if (diff <= normalMs && !androidMoving && scnt++ >= 2) {
					SampleSink.getInstance().noSamples(sampler);

					Logger.debug(TAG, "Sample: ---");
				} else {
					// lastWriteTm is 0 before the first sample, where diff would be meaningless.
					if (lastWriteTm > 0) {
						Logger.debugFormat(TAG, "Sample: %.0f", diff / 60000.0);
					}
					trigger(-1, DeviceConstants.TaskTrigger.TIMER);
					lastWriteTm = now;
				}

				Thread.sleep(motionMs);
			}
		} catch (InterruptedException ignore) {
		} catch (Throwable x) {
			Logger.debugThrowable(TAG, x);
		} finally {
			// The sampler is stopped only when tracking was deactivated, not when the thread was
			// merely replaced or interrupted.
			if (!isActive()) {
				sampler.stop();
			}
			synchronized (this) {
				// Cleared only if no newer loop thread has been started meanwhile.
				if (loopThread == currentThread) {
					loopThread = null;
				}
			}
			Logger.infoFormat(TAG, "stopped: active=%s", isActive());
			if (SdkApplication.isDebugFlagSet()) {
				ToastUtil.showToast("tracking stopped");
			}
		}
	}

	public void onSignal(DeviceConstants.TaskTrigger trigger, CellRecord cellRecord,
	                      CellSignalStrength cellSignalStrength) {
		getSettings().checkBoost(trigger, cellRecord, cellSignalStrength);
	}

	// ------------------------------------------------------------------

	public void onCellEvent(int cellStyle) {
		getSettings().setStateFromCode(cellStyle);
		updateBoost(DeviceConstants.CallType.fromValue(cellStyle), isSignalBoostEnabled());
	}

	public void onSignalStrength(int retrySlot, SignalStrength frame) {
		getSettings().onSignalStrength(retrySlot, frame);
	}

	public void onServiceState(int retrySlot, ServiceState state) {
		getSettings().onServiceStateChanged(retrySlot, state);
	}

	public void setCachedCoverage(Boolean val) {
		getSettings().setCachedCoverage(val);
	}

	public Boolean getCachedCoverage() {
		return getSettings().getCachedCoverage();
	}

	// ------------------------------------------------------------------

	public final void refreshAdvertisingId() {
		try {
			final AdvertisingIdClient.Info info =
					AdvertisingIdClient.getAdvertisingIdInfo(DeviceServices.getApplication());
			prefs.int1AdUuidVal.text = info.getId();
			prefs.int1AdUuidTm.setValue(System.currentTimeMillis() + 24L * 3600 * 1000);
			prefs.reload();
			fallbackId = HashUtil.sha512(prefs.int1AdUuidVal.text);
		} catch (Throwable x) {
			// The warning is logged once per instance to avoid one line per loop round.
			if (!adErrorLogged) {
				adErrorLogged = true;
				Logger.warnFormat(TAG, "reading ADV: %s", x.getMessage());
			}
		}
	}

	public String getAdvertisingId() {
		return prefs.int1AdUuidVal.text;
	}

	public long getHoldMillis() {
		final long v = prefs.holdDays.value;
		// Days to milliseconds, e.g. 7 days gives 604800000. Long arithmetic, so no int overflow.
		return v * 1440 * 60000;
	}


	public final void doSample(long time, DeviceConstants.TaskTrigger trigger) {
		if (getDeviceId() == null || MonitorService.isServiceStarting()) {
			return;
		}

		if (time <= 0) {
			time = System.currentTimeMillis();
		}

		final Date bt = BuildInfo.BUILD_DATE;
		// Samples are only accepted between one day before the build date and 730 days
		// (63072000000 ms) after it. Times outside this window are dropped silently.
		final long minDate = bt.getTime() - 86400000L;
		final long maxDate = bt.getTime() + 63072000000L;

		if (time < minDate || time > maxDate) {
			return;
		}

		try {
			// Only one sample is written at a time. A caller waits up to 10 s for the permit.
			if (!sampleSemaphore.tryAcquire(10000, TimeUnit.MILLISECONDS)) {
				Logger.warn(TAG, "semaphore timeout acquire");
				return;
			}
		} catch (InterruptedException ex) {
			Logger.warn(TAG, "semaphore interrupted");
			return;
		}

		try {
			SampleSink.getInstance().prepareSamples(sampler);
			final boolean written = sampler.sample(time, trigger);
			ApiRequest.getInstance().refresh();
			if (!written) {
				return;
			}
			if (sampler.flushOldFiles()) {
				boolean dbg = SdkApplication.isDebugFlagSet();
				// instant upload:
				WorkManager.getInstance(DeviceServices.getApplication())
						.enqueue(NCmqFileUploadWorker.Companion.createRequest());
				if (dbg) {
					Logger.debugFormat(
							TAG, "SF: finished -> %s",
							new Date(prefs.int1TmSendResult.value));
				}
			}
		} catch (Throwable x) {
			Logger.debugThrowable(TAG, x);
		} finally {
			sampleSemaphore.release();
		}
	}

	// ---------------------------------------------------------------------
	// nio -- network io
	// ---------------------------------------------------------------------

	public boolean isNioDue() {
		long elapsed = getNioElapsed();
		if (elapsed <= 0) {
			return false;
		}
		// elapsed is 0 while an upload runs and negative while the next allowed time lies ahead.
		// After SUCCESS it stays negative because of Long.MAX_VALUE. Beyond one day the upload is
		// always due, otherwise with 30 % chance.
		boolean val = (elapsed > 86400000L) || (Math.random() < 0.3);
		Logger.debugFormat(TAG, "nioCheckForRun(): %b", val);
		return val;
	}

	public UploadResult runNioUpload() {
		// Only one upload runs at a time. A concurrent caller gets NOT_ALLOWED without touching
		// the schedule.
		if (!nioRunning.compareAndSet(false, true)) {
			return UploadResult.NOT_ALLOWED;
		}

		try {
			UploadResult status;

			Logger.debug(TAG, "nioDoRun(): load config");
			if (!prefs.int1ConfigBlck.value) {
				loadRemoteConfig(prefs.urlCnfAws.text);
			}

			Logger.debug(TAG, "nioDoRun(): upload files");
			status = uploadPending(prefs.urlUploadAws.text);

			switch (status) {
				case SUCCESS: {
					prefs.int1TmSendResult.setValue(Long.MAX_VALUE);
				}
				break;
				case NOT_ALLOWED: {
					// nothing
				}
				break;
				// Outside debug, a retry is allowed one hour from now (3600000 ms).
				case REPEAT_LATER: {
					Logger.debug(TAG, "repeat later");
					if (!SdkApplication.isDebugFlagSet()) {
						prefs.int1TmSendResult.value = System.currentTimeMillis() + 3600000L;
					}
				}
				break;
				case ERROR_NOT_REPEAT: {
					prefs.int1TmSendResult.setValue(Long.MAX_VALUE);
				}
				break;
				default: {
					assert false;
				}
			}

			skipNextStart = true;

			prefs.reload();

			return status;
		} finally {
			nioRunning.set(false);
		}
	}

	// ------------------------------------------------------------------

	public enum UploadResult {
		SUCCESS, NOT_ALLOWED, REPEAT_LATER, ERROR_NOT_REPEAT;
		public static UploadResult[] allValues() {
			return new UploadResult[] {
					SUCCESS, NOT_ALLOWED, REPEAT_LATER, ERROR_NOT_REPEAT
			};
		}
	}



	public final boolean loadRemoteConfig(String url) {
		if (!prefs.online.value) {
			return false;
		}
		String deviceId = getDeviceId();
		if (FileTools.isBlank(url) || deviceId == null) {
			return false;
		}
		// buildUrl appends "app=..." directly, so the base URL must end in '?'.
		if (url.charAt(url.length() - 1) != '?') {
			url += '?';
		}

		final JSONObject conf = fetchJson(url, appKey, deviceId);
		if (conf == null) {
			// Without a config response, the current settings are saved when
			// DeviceServices.isFlagOn() holds.
			if (DeviceServices.isFlagOn()) {
				saveConfigToFile();
			}
			return false;
		}

		final Iterable<Setting> entries = prefs.getSettings().getEntries();

		// Settings marked dirty keep their local value. Keys missing from the response leave the
		// setting unchanged, and a bad value only skips that one setting.
		for (Setting sx : entries) {
			if (sx.isDirty()) {
				continue;
			}
			try {
				if (conf.has(sx.getKey())) {
					sx.setFromString(conf.getString(sx.getKey()), false);
				}
			} catch (Throwable x) {
				Logger.errorThrowable(TAG, x);
			}
		}

		prefs.start();
		prefs.reload();

		SampleController sc = this.sampler;
		sc.setGeofence(prefs.locations.text);

		return true;
	}

	public final UploadResult uploadPending(String url) {
		if (!prefs.online.value) {
			return UploadResult.NOT_ALLOWED;
		}
		try {
			List files = FileTools.findFiles(DeviceServices.getStorageDir().getAbsolutePath(), "*.nz2", false);
			if (files.isEmpty()) {
				// Nothing pending counts as success.
				return UploadResult.SUCCESS;
			}
			uploadFiles(files, new URL(url));
			// A second listing is taken because uploaded and expired files are gone now. Anything
			// left means REPEAT_LATER.
			if (FileTools.findFiles(DeviceServices.getStorageDir().getAbsolutePath(), "*.nz2", false).isEmpty()) {
				return UploadResult.SUCCESS;
			}
			return UploadResult.REPEAT_LATER;
		} catch (Throwable x) {
			if (SdkApplication.isDebugFlagSet()) {
				Logger.debug(TAG, "Error (only application debug!):");
				Logger.debugThrowable(TAG, x);
			}
			return UploadResult.REPEAT_LATER;
		}
	}

	public final void uploadFiles(List files, URL url) throws UploadException, AppException, KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException {
		if ("https".equals(url.getProtocol())) {
			TlsSetup.init();
		}
		final HttpUploader http = new HttpUploader(url, "application/octet-stream");
		http.setMethod("PUT");
		// files older than the hold time are dropped
		final long oldest = System.currentTimeMillis() - getHoldMillis();
		for (File file : (List<File>) files) {
			if (oldest > file.lastModified()) {
				file.delete();
				continue;
			}
			addUploadHeaders(http, file);
			Logger.debugFormat(TAG, "%s upload ...", file.getName());
			http.setFile(file, FileTools.readBytes(file));
			final HttpResult result = http.upload();
			Logger.debugFormat(TAG, "%s upload finished: %s", file.getName(), result);
			if (!result.isSuccess()) {
				break;
			}
			file.delete();
		}
	}

	public String getDeviceId() {
		// Lookup order: memory cache, then the "did" store, then CryptoCodec, then the hashed
		// advertising id. The result is persisted only when non-null, so this may still return
		// null, and doSample and loadRemoteConfig then do nothing.
		if (cachedDeviceId != null) {
			return cachedDeviceId;
		}

		SerialStore storage = new SerialStore("did", 86400000L);
		try {
			cachedDeviceId = (String) storage.readUnchecked();
		} catch (Throwable x) {
			Logger.errorThrowable(TAG, x);
		}

		if (cachedDeviceId != null) {
			return cachedDeviceId;
		}

		synchronized (this) {
			if ((cachedDeviceId = CryptoCodec.loadDeviceId()) == null) {
				cachedDeviceId = fallbackId;
			}
			if (cachedDeviceId != null) {
				storage.write(cachedDeviceId);
			}
		}

		return cachedDeviceId;
	}

	public void onGroupEvent(DeviceConstants.CallType group) {
		getSettings().setState(group);
		updateBoost(group, isSignalBoostEnabled());
	}

	public final void updateBoost(DeviceConstants.CallType group, boolean enabled) {
		// Starting an already running collection is skipped.
		if (enabled && ThroughputSampler.INSTANCE.getRunning()) {
			return;
		}
		if (enabled) {
			ThroughputSampler.INSTANCE.startCollection();
		} else {
			ThroughputSampler.INSTANCE.stopSampling();
		}
	}

	public String getGeofenceText(DeviceConstants.TaskTrigger trigger) {
		if (trigger == DeviceConstants.TaskTrigger.GEOFENCE_ENTRY
				|| trigger == DeviceConstants.TaskTrigger.GEOFENCE_EXIT
				|| trigger == DeviceConstants.TaskTrigger.GEOFENCE_SAMPLE) {
			return this.geofenceText;
		} else {
			return null;
		}
	}

	public void setGeofence(String text) {
		this.geofenceText = text;
	}

	public void clearGeofence() {
		this.geofenceText = null;
	}

	public boolean isLocationBoostEnabled() {
		return prefs.locationBoostEnabled.value;
	}

	public int getLocationBoostMaxAccuracy() {
		return prefs.locationBoostMaxAccuracy.value;
	}

	public long getLocationBoostMaxTime() {
		return prefs.locationBoostMaxTime.value;
	}

	public long getLocationBoostDelay() {
		return prefs.locationBoostDelay.value;
	}

	public long getLocationBoostMaxLocTime() {
		return prefs.locationBoostMaxLocTime.value;
	}

	public void updateLocation(Location loc) {
		if (loc == null) {
			return;
		}

		// The first location is only stored.
		if (lastLocation == null) {
			lastLocation = loc;
			return;
		}

		// Inaccurate fixes are ignored and do not replace lastLocation.
		if (loc.getAccuracy() > get().getLocationBoostMaxAccuracy()) {
			Logger.debug(TAG, "Not accurate location!");
			Logger.debug(TAG, loc.toString());
			return;
		}

		if (lastLocation.getTime() + get().getLocationBoostMaxLocTime() > loc.getTime()) {
			if (!get().isLocationBoostEnabled()) {
				lastLocation = loc;
				return;
			}

			// Sampling starts when the device has moved at least the boost distance within the max
			// location time.
			if (lastLocation.distanceTo(loc) >= get().getLocationBoostDistance()) {
				SamplingCtrl.INSTANCE.startSampling();
			}
			lastLocation = loc;
		} else {
			Logger.debug(TAG, "To old location!");
			lastLocation = loc;
		}

	}

	public long getLocationBoostDistance() {
		return prefs.locationBoostDistance.value;
	}

	public List collectConfigNames() {
		final List<String> vals = new ArrayList<>();
		// Ping servers 1..6 in order. Unset or empty entries are left out.
		for (int tmp = 1; tmp <= 6; tmp++) {
			final String val = getConfigValue(tmp);
			if (val != null) {
				vals.add(val);
			}
		}
		return vals;
	}

	public String getConfigValue(int key) {
		String url = null;

		switch (key) {
			case 1: {
				url = this.prefs.pingServer1.text;
			}
			break;
			case 2: {
				url = this.prefs.pingServer2.text;
			}
			break;
			case 3: {
				url = this.prefs.pingServer3.text;
			}
			break;
			case 4: {
				url = this.prefs.pingServer4.text;
			}
			break;
			case 5: {
				url = this.prefs.pingServer5.text;
			}
			break;
			case 6: {
				url = this.prefs.pingServer6.text;
			}
			break;
		}

		if (url == null || url.isEmpty()) {
			return null;
		}
		return url;
	}

	public boolean isSampling() {
		return sampleSemaphore.availablePermits() == 0;
	}

	public int getCells() {
		return prefs.int1Cells.value;
	}

	public DeviceConstants.CallType getGroup() {
		return getSettings().getState();
	}

	// ------------------------------------------------------------------

	public boolean isLoopActive() {
		return loopThread != null;
	}

	public void checkLoop() {
		assert DeviceServices.hasApplication();
		// In DEBUG the loop is kept running even while tracking is inactive.
		if (isActive() || DEBUG) {
			if (!isLoopActive()) {
				startLoop();
			}
		} else {
			restartService(false);
		}
	}

	public final boolean startLoop() {
		synchronized (this) {
			// Returns true only when a new loop thread was started. The lock pairs with the
			// cleanup in runSampleLoop.
			if (loopThread != null && loopThread.isAlive()) {
				Logger.debug(TAG, "is active");
			} else {
				Logger.info(TAG, "starting loop...");
				sampler.start();
				loopThread = new Thread(TAG) {
					public void run() {
						runSampleLoop(prefs.tmSampleStillMs.value, prefs.tmSampleMotionMs.value);
					}
				};
				loopThread.start();
				return true;
			}
		}
		return false;
	}


	public List getConfigs() {
		return sampler.getGeofenceLocations();
	}

	public void onTimedSample(long time, DeviceConstants.TaskTrigger trigger) {
		if (!isActive()) {
			return;
		}
		doSample(time <= 0 ? System.currentTimeMillis() : time, trigger);
	}

	public final void restartService(boolean restart) {
		assert DeviceServices.hasApplication();

		Thread thr = loopThread;
		if (thr != null) {
			// Waits at most 1 s for the loop to end, then forgets the thread either way.
			thr.interrupt();
			try {
				thr.join(1000);
			} catch (InterruptedException ignore) {
			}
			loopThread = null;
		}
		if (restart) {
			// A restart happens only with background sampling enabled and tracking active.
			if (!isCapSampleBackground()) {
				Logger.debug(TAG, "don't restart - no background samples");
			} else if (prefs.active.value) {
				Logger.debug(TAG, "restart service");
				MonitorService.startService(
						MonitorService.ServiceAction.START_OREO_JOB);
			} else {
				Logger.debug(TAG, "don't restart - not active");
			}
		}
	}

	public boolean isCapSampleBackground() {
		return prefs.capSampleBg.value;
	}

	public void setLocation(Location loc) {
		currentLocation = loc;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	public void trigger(long time, DeviceConstants.TaskTrigger trigger) {
		final long stime = time <= 0 ? System.currentTimeMillis() : time;
		// A skipped trigger still runs when a sample was explicitly requested. Only periodic
		// triggers update lastSampleTime, and the sample is taken on its own thread.
		boolean skip = trigger.isDue(lastSampleTime, stime)
				&& !ApiRequest.getInstance().isSampleRequested();

		if (!isActive() || skip) {
			if (skip) {
				Logger.debugFormat(TAG + "-" + trigger.name(),
						"skipped! reason: stime: %s  last sample: %s",
						stime, lastSampleTime);
			}
			return;
		}
		if (trigger.hasPeriod()) {
			lastSampleTime = stime;
		}
		new Thread(TAG) {
			public void run() {
				doSample(stime, trigger);
			}
		}.start();
	}

	public unnamed.AppConfig getPrefs() {
		return prefs;
	}

	public void periodicCheck() {
		if (!isActive()) {
			return;
		}

		final long threshold = 60000;

		// Test if Performance test should be triggered:
		final long storedPerfTime = get().getPerformanceTestTime();
		final long perfTestTime = storedPerfTime +
				get().getPerformanceTestWaitLoc();
		boolean performanceIsDue = storedPerfTime != Long.MIN_VALUE && storedPerfTime != Long.MAX_VALUE
				&& perfTestTime < System.currentTimeMillis();
		boolean performanceAllowed = get().isPerformanceTestActive() && performanceIsDue;

		if (performanceAllowed) {
			long timeout = get().getPerformanceTestWaitConn() +
					get().getPerformanceTestWaitLoc();
			get().tryPerformance(timeout);
		}

		// test if sampling should be triggered:

		final long now = System.currentTimeMillis();
		final long idleTime = lastSampleTime == Long.MIN_VALUE ? Long.MAX_VALUE : now - lastSampleTime;

		// A timer sample is only started while moving and after at least max(1.5 × motion
		// interval, 60 s), e.g. 30000 ms gives 45000 ms, raised to 60000 ms.
		if (!ActivityTracker.getInstance().isActiveSince(now) ||
				idleTime < Math.max(prefs.tmSampleMotionMs.value * 1.5, threshold)) {
			return;
		}
		lastSampleTime = now;

		new Thread(TAG) {
			public void run() {
				final long now = System.currentTimeMillis();
				trigger(now, DeviceConstants.TaskTrigger.TIMER);
			}
		}.start();
	}

	public int getPreferredNetworkMode() {
		int result = -1;
		String mode;

		try {
			mode = Settings.Global.getString(
					DeviceServices.getApplication().getContentResolver(),
					"preferred_network_mode");
		} catch (Exception ex) {
			return result;
		}

		if (mode == null || mode.isEmpty()) {
			return result;
		}

		try {
			// The setting may hold one mode per SIM separated by commas. The first one is used,
			// and -1 means unavailable or not numeric.
			String[] mi = mode.split(",");
			result = Integer.parseInt(mi[0]);
		} catch (Exception ex) {
			// not a number: keep -1
		}

		return result;
	}

	public short getBatteryCapacity() {
		final Context context = DeviceServices.getApplication().getBaseContext();
		Double capacity = 0.0;

		try {
			// Read through reflection on a hidden platform class. Capacity stays 0 when
			// unavailable, and shortValue drops the fraction, e.g. 4500.0 gives 4500.
			final Object powerProfile = Class
					.forName("com.android.internal.os.PowerProfile")
					.getConstructor(Context.class)
					.newInstance(context);
			final Double value = (Double) Class
					.forName("com.android.internal.os.PowerProfile")
					.getMethod("getBatteryCapacity")
					.invoke(powerProfile);
			if (value != null) {
				capacity = value;
			}
		} catch (Exception ex) {
			// hidden API not available: capacity stays 0
		}

		return capacity.shortValue();
	}

	public void setCallRecords(ObjectList store) {
		this.callRecords = store;
	}

	public ObjectList getCallRecords() {
		return callRecords;
	}
}
