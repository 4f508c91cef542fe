/*
 * Holds the defaults of many typed settings as public final fields and binds each one, through the
 * inner Settings2 store, to a ConfigKey whose int code comes from StringIds. Building an AppConfig
 * first runs every field initializer. The constructor then creates Settings2, which wraps each
 * field in a preference type chosen by the field's type and finally calls loadFromPrefs. Callers
 * read the fields directly; start asks the store to notify its listeners, setOption toggles one
 * entry and reload writes values out through saveToPrefs. Settings2 is an inner class, so the
 * store and this object share the very same field objects.
 */
package unnamed;

import de.zenrevan.BooleanPreference;
import de.zenrevan.BooleanSetting;
import de.zenrevan.ConfigStore;
import de.zenrevan.ConnectionMode;
import de.zenrevan.ConnectionType;
import de.zenrevan.DoubleRangeSetting;
import de.zenrevan.IntPreference;
import de.zenrevan.IntSetting;
import de.zenrevan.LogLevel;
import de.zenrevan.LongValue;
import de.zenrevan.OptionSelector;
import de.zenrevan.PatternStringPreference;
import de.zenrevan.Processor;
import de.zenrevan.ShortField;
import de.zenrevan.StringResources;
import de.zenrevan.TextValue;
import de.garrotec.resources.StringIds;

/**
 * Nothing here is static apart from the enum, so each new AppConfig gets its own field objects and
 * its own Settings2 store.
 */
public final class AppConfig {

	/**
	 * settings is assigned here rather than at its declaration because Java runs every instance
	 * field initializer before the constructor body. By this point all setting fields below are
	 * non-null. An initializer on the settings declaration would run before the later fields and
	 * hand nulls to the create calls in Settings2.
	 */
	public AppConfig() {
		settings = new Settings2();
	}

	/**
	 * This only forwards to notifyListeners on the store. By the time it can be called, the
	 * Settings2 constructor has finished, including its loadFromPrefs call.
	 */
	public void start() {
		settings.notifyListeners();
	}

	/**
	 * This goes through the store's findEntry with the given Processor and sets the enabled flag
	 * on what it returns; the value held by the matching field is not touched here.
	 */
	public void setOption(Processor option, boolean enabled) {
		settings.findEntry(option).setEnabled(enabled);
	}

	/**
	 * Returns the same Settings2 instance as the public settings field, typed as its ConfigStore
	 * base, so callers of this method see only the ConfigStore API.
	 */
	public ConfigStore getSettings() {
		return settings;
	}

	/**
	 * Calls saveToPrefs on the store, so the current field values are written out; this method
	 * reads nothing back.
	 */
	public void reload() {
		settings.saveToPrefs();
	}

	/**
	 * As an inner-class instance it keeps a reference to this AppConfig and reads its fields when
	 * binding them.
	 */
	public final Settings2 settings;

	/**
	 * Built with the no-argument constructor, so its starting value is whatever BooleanSetting
	 * gives by default; Settings2 binds it to ConfigKey.ACTIVE.
	 */
	public final BooleanSetting active = new BooleanSetting();

	public final BooleanSetting online = new BooleanSetting(true);
	public final BooleanSetting locationServer2 = new BooleanSetting(false);
	public final BooleanSetting latency = new BooleanSetting(true);
	public final BooleanSetting latencyTls = new BooleanSetting(true);
	/**
	 * The (short) casts are required because Java narrows int constants implicitly in assignments
	 * but not in constructor arguments. Every ShortField default in this class must therefore fit
	 * in -32768 to 32767.
	 */
	public final ShortField latencyRepeatInterval = new ShortField((short) 60);
	public final ShortField latencyFlexInterval = new ShortField((short) 20);
	public final BooleanSetting storeFullBssid = new BooleanSetting();
	/**
	 * Starts with LogLevel.WARNING selected among LogLevel.all(). Settings2 binds it with
	 * IntPreference.of, like the other OptionSelector fields.
	 */
	public final OptionSelector logTable = OptionSelector.ofSelected(LogLevel.all(), LogLevel.WARNING);
	public final IntSetting holdDays = new IntSetting(30);
	public final IntSetting wifiNbSamples = new IntSetting(7);
	public final IntSetting numberOfPings = new IntSetting(10);
	/**
	 * There are six ping server slots, each its own TextValue with its own key. The first four
	 * have host defaults and the last two start empty.
	 */
	public final TextValue pingServer1 = new TextValue("www.google.de");
	public final TextValue pingServer2 = new TextValue("www.facebook.de");
	public final TextValue pingServer3 = new TextValue("www.youtube.de");
	public final TextValue pingServer4 = new TextValue("ping.example");
	/**
	 * Empty by default, like pingServer6, yet both are still bound to PING_SERVER5 and
	 * PING_SERVER6 in Settings2, so they are loaded and saved like the filled slots.
	 */
	public final TextValue pingServer5 = new TextValue("");
	public final TextValue pingServer6 = new TextValue("");
	// -Dzenrevan.uploadUrl / -Dzenrevan.configUrl point the SDK at other servers (README)
	public final TextValue urlUploadAws = new TextValue(System.getProperty("zenrevan.uploadUrl", "https://upload.example"));
	/**
	 * System.getProperty is read once, when this field is initialized. Changing the property later
	 * does not affect an AppConfig that is already built, and the second argument is used whenever
	 * the property is unset.
	 */
	public final TextValue urlCnfAws = new TextValue(System.getProperty("zenrevan.configUrl", "https://config.example/config"));

	public final BooleanSetting capSampleBg = new BooleanSetting(true);
	/**
	 * Going by the Ms suffix, 3600000 ms is 60 minutes, and tmSampleMotionMs below starts at 60000
	 * ms, which is one minute.
	 */
	public final IntSetting tmSampleStillMs = new IntSetting(3600000);
	public final IntSetting tmSampleMotionMs = new IntSetting(60000);
	public final IntSetting tmGpsNoLoc = new IntSetting(10);
	public final IntSetting tmGpsMaxRun = new IntSetting(2);
	public final IntSetting tmNetNoLoc = new IntSetting(5);
	public final IntSetting tmNetMaxRun = new IntSetting(10);

	// Internal settings
	public final LongValue int1TmSendResult = new LongValue(Long.MAX_VALUE);
	/**
	 * int1TmSendResult above starts at Long.MAX_VALUE, while this one uses the no-argument
	 * LongValue default. Both are bound with createUnbounded, so Settings2 sets no range on what
	 * they hold.
	 */
	public final LongValue int1TmSendDisabled = new LongValue();
	public final BooleanSetting int1ConfigLoad = new BooleanSetting(true);
	public final BooleanSetting int1ConfigBlck = new BooleanSetting(false);
	public final TextValue int1AdUuidVal = new TextValue();
	public final LongValue int1AdUuidTm = new LongValue();
	/**
	 * Default -1. This is the only field registered under the literal name INTERNAL_IOE instead of
	 * a ConfigKey, and Settings2 disables its entry right after creating it.
	 */
	public final IntSetting internalIoe = new IntSetting(-1);
	public final IntSetting int1Cells = new IntSetting(15);
	/**
	 * A JSON array kept as a single string, with id, longitude, latitude, maxDistance and
	 * expirationDate in each object. It is bound like the other TextValue fields through
	 * PatternStringPreference; nothing in this class parses it.
	 */
	public final TextValue locations = new TextValue("[{\"id\":\"Germersheim\",\"longitude\":8.36930807537469,\"latitude\":49.2483550437717,\"maxDistance\":924, \"expirationDate\": \"01.11.2022\"},{\"id\":\"Rastatt\",\"longitude\":8.17897405973962,\"latitude\":48.862563742896,\"maxDistance\":1163, \"expirationDate\": \"01.11.2022\"},{\"id\":\"Sindelfingen\",\"longitude\":8.98979678389798,\"latitude\":48.6988574452094,\"maxDistance\":1183, \"expirationDate\": \"01.11.2022\"},{\"id\":\"Untert\u00fcrkheim\",\"longitude\":9.24015145914576,\"latitude\":48.7851766140381,\"maxDistance\":946, \"expirationDate\": \"01.11.2022\"},{\"id\":\"W\u00f6rth am Rhein\",\"longitude\":8.28743655645866,\"latitude\":49.0499248540004,\"maxDistance\":1034, \"expirationDate\": \"01.11.2022\"}, {\"id\":\"Kamenz_Prof\",\"longitude\":14.0963463132249,\"latitude\":51.299147236297,\"maxDistance\":193, \"expirationDate\": \"01.11.2022\"}, {\"id\":\"Kamenz_Nord\",\"longitude\":14.0895108627185,\"latitude\":51.2998341588531,\"maxDistance\":370, \"expirationDate\": \"01.11.2022\"}, {\"id\":\"Neu Ulm_Carl\",\"longitude\":10.0403261414971,\"latitude\":48.3931145907948,\"maxDistance\":488, \"expirationDate\": \"01.11.2022\"}, {\"id\":\"Neu Ulm_Otto_40\",\"longitude\":10.0321321311625,\"latitude\":48.3752782576163,\"maxDistance\":318, \"expirationDate\": \"01.11.2022\"}, {\"id\":\"Neu Ulm_Otto_4\",\"longitude\":10.0376726257218,\"latitude\":48.3853332860447,\"maxDistance\":169, \"expirationDate\": \"01.11.2022\"}, {\"id\":\"Neu Ulm_Otto_3\",\"longitude\":10.037716936947,\"latitude\":48.3884123058664,\"maxDistance\":225, \"expirationDate\": \"01.11.2022\"}, {\"id\":\"Neu Ulm_Otto_8\",\"longitude\":10.0344664011673,\"latitude\":48.3909060094424,\"maxDistance\":225, \"expirationDate\": \"01.11.2022\"}, {\"id\":\"Geofence_Centar\",\"longitude\":21.184589,\"latitude\":44.621230,\"maxDistance\":200, \"expirationDate\": \"01.12.2022\"}]");
	public final BooleanSetting geofence = new BooleanSetting(true);
	public final IntSetting geofenceNumOfSamples = new IntSetting(30);
	/**
	 * The L suffix makes 60 * 1000L a long multiplication, giving 60000.
	 */
	public final LongValue geofenceSamplesDelay = new LongValue(60 * 1000L);
	public final ShortField maxThroughputPeriod = new ShortField((short) 4);
	/**
	 * These are two separate switches with their own keys: performanceTestActive starts false and
	 * performanceTestActiveV3 starts true.
	 */
	public final BooleanSetting performanceTestActive = new BooleanSetting(false);
	public final BooleanSetting performanceTestActiveV3 = new BooleanSetting(true);
	public final TextValue downloadUrl = new TextValue("https://download.example/2M");
	public final TextValue uploadUrl = new TextValue("https://storage.example/1gb.bin");
	public final ShortField performanceTestRepeatTime = new ShortField((short) 14);
	public final ShortField performanceTestFlexInterval = new ShortField((short) 28);
	public final IntSetting performanceTestTimeoutConn = new IntSetting(5000);
	public final IntSetting performanceTestTimeoutRead = new IntSetting(10000);
	/**
	 * Train sampling starts disabled; its delay and both URLs are still bound to keys and stored
	 * like the rest.
	 */
	public final BooleanSetting trainSamplingActivated = new BooleanSetting(false);
	public final LongValue trainSamplingDelay = new LongValue(60000L);
	public final TextValue trainSamplingUrl1 = new TextValue("https://portal.imice.de/api1/rs/status");
	public final TextValue trainSamplingUrl2 = new TextValue("https://iceportal.de/api1/rs/status");
	/**
	 * Long.MIN_VALUE here and in int1TmPerfLastExe and int1LatencyExec, and Long.MAX_VALUE in
	 * int1TmPerfTest, are starting values that every other long compares at or above, respectively
	 * at or below.
	 */
	public final LongValue int1TrainSamplingNotWorking = new LongValue(Long.MIN_VALUE);
	public final LongValue int1TmPerfTest = new LongValue(Long.MAX_VALUE);
	public final LongValue int1TmPerfLastExe = new LongValue(Long.MIN_VALUE);
	public final LongValue performanceTestTimeout = new LongValue(10000L);
	public final ShortField performanceTestUploadSize = new ShortField((short) 1);
	/**
	 * Starts with ConnectionMode.ALL selected among ConnectionMode.getOptions() and is bound
	 * through IntPreference.of.
	 */
	public final OptionSelector performanceTestPrefConn = OptionSelector.ofSelected(ConnectionMode.getOptions(), ConnectionMode.ALL);
	/**
	 * Starts with ConnectionType.NONE selected among ConnectionType.all(), also bound through
	 * IntPreference.of.
	 */
	public final OptionSelector int1TmPerfLastConn = OptionSelector.ofSelected(ConnectionType.all(), ConnectionType.NONE);
	public final LongValue performanceTestWaitLoc = new LongValue(172800000L);
	public final LongValue performanceTestWaitConn = new LongValue(86400000L);
	/**
	 * The default is the wall-clock time at the moment this AppConfig is built, so two instances
	 * built at different times start with different values here.
	 */
	public final LongValue int1LatencyBoost = new LongValue(System.currentTimeMillis());
	public final BooleanSetting latencyBoost = new BooleanSetting(true);
	public final LongValue latencyBoostDelay = new LongValue(3600000L);
	public final LongValue int1LatencyExec = new LongValue(Long.MIN_VALUE);
	public final ShortField latencyExecTimespan = new ShortField((short) 5);
	/**
	 * Location boost starts disabled. Its five numeric limits below are all bound with
	 * createUnbounded, so Settings2 places no range on them.
	 */
	public final BooleanSetting locationBoostEnabled = new BooleanSetting(false);
	public final IntSetting locationBoostMaxAccuracy = new IntSetting(500);
	public final LongValue locationBoostMaxLocTime = new LongValue(1800000L);
	public final LongValue locationBoostDistance = new LongValue(1000L);
	public final LongValue locationBoostMaxTime = new LongValue(600000L);
	public final LongValue locationBoostDelay = new LongValue(10000L);

	/**
	 * The V2 latency timeout is also a ShortField, so its default of 1000 fits, but this field
	 * type cannot hold a value above 32767.
	 */
	public final ShortField latencyV2RepeatInterval = new ShortField((short) 5);
	public final ShortField latencyV2FlexInterval = new ShortField((short) 1);
	public final ShortField latencyV2Timeout = new ShortField((short) 1000);
	public final BooleanSetting latencyV2Wait = new BooleanSetting(true);

	/**
	 * Traceroute starts disabled. Its repeat, flex and hop defaults are ShortFields and its
	 * timeout a LongValue, and Settings2 binds all four without bounds.
	 */
	public final BooleanSetting tracerouteEnabled = new BooleanSetting(false);
	public final ShortField tracerouteRepeatInterval = new ShortField((short) 24);
	public final ShortField tracerouteFlexInterval = new ShortField((short) 6);
	public final ShortField tracerouteMaxHops = new ShortField((short) 30);
	public final LongValue tracerouteTimeout = new LongValue(10000L);

	// Read by TrackingController's getters; no key binds them, so they keep these defaults.
	public final TextValue someString = new TextValue("");
	/** Same default as downloadUrl. */
	public final TextValue performanceTestUrl = new TextValue("https://download.example/2M");
	/** Milliseconds; the ping command waits 2 s. */
	public final IntSetting pingTimeout = new IntSetting(2000);
	/** Milliseconds, as performanceTestTimeoutRead. */
	public final IntSetting performanceTestTimeoutWrite = new IntSetting(10000);

	/**
	 * Each constant carries the StringIds code it was built with. The code is exposed raw through
	 * the code field and is resolved to a string through getGroup; KEY is the constant Settings2
	 * hands to its ConfigStore base.
	 */
	public static enum ConfigKey implements ConfigStore.Key {
		KEY(StringIds.KEY),
		ACTIVE(StringIds.ACTIVE),
		ONLINE(StringIds.ONLINE),
		LOCSRV2(StringIds.LOCSRV2),
		/** Controls if latency measurement is active or not */
		LATENCY(StringIds.LATENCY),
		LATENCY_TLS(StringIds.LATENCY_TLS),
		/** Controls the interval when latency measurement is run */
		LATENCY_REPEAT_INTERVAL(StringIds.LATENCY_REPEAT_INTERVAL),
		LATENCY_FLEX_INTERVAL(StringIds.LATENCY_FLEX_INTERVAL),
		/** The minimum log level to be recorded */
		LOG_TABLE(StringIds.LOG_TABLE),
		/** How many days to hold the recorded data */
		HOLD_DAYS(StringIds.HOLD_DAYS),
		STORE_FULL_BSSID(StringIds.STORE_FULL_BSSID),
		/** URL for data upload to AWS. */
		URL_UPLOAD_AWS(StringIds.URL_UPLOAD_AWS),
		/** URL for configuration load. */
		URL_CNF_AWS(StringIds.URL_CNF_AWS),
		/** Number how many WiFi samples to take for a neigbourhood list */
		NUMBER_OF_WIFI_NB_SAMPLES(StringIds.NUMBER_OF_WIFI_NB_SAMPLES),
		/** Number how many latency pings to execute */
		NUMBER_OF_PINGS(StringIds.NUMBER_OF_PINGS),
		/** Ping server 1 */
		PING_SERVER1(StringIds.PING_SERVER1),
		PING_SERVER2(StringIds.PING_SERVER2),
		PING_SERVER3(StringIds.PING_SERVER3),
		PING_SERVER4(StringIds.PING_SERVER4),
		PING_SERVER5(StringIds.PING_SERVER5),
		PING_SERVER6(StringIds.PING_SERVER6),
		/** Controls if boost latency should be used */
		LATENCY_BOOST(StringIds.LATENCY_BOOST),
		LATENCY_BOOST_DELAY(StringIds.LATENCY_BOOST_DELAY),
		LATENCY_EXEC_TIMESPAN(StringIds.LATENCY_EXEC_TIMESPAN),

		CAP_SAMPLE_BG(StringIds.CAP_SAMPLE_BG),
		TM_SAMPLE_STILL_MS(StringIds.TM_SAMPLE_STILL_MS),
		TM_SAMPLE_MOTION_MS(StringIds.TM_SAMPLE_MOTION_MS),
		TM_GPS_NO_LOC(StringIds.TM_GPS_NO_LOC),
		TM_GPS_MAX_RUN(StringIds.TM_GPS_MAX_RUN),
		TM_NET_NO_LOC(StringIds.TM_NET_NO_LOC),
		TM_NET_MAX_RUN(StringIds.TM_NET_MAX_RUN),

		// Internal settings
		INT1_TM_SEND_RESULT(StringIds.INT1_TM_SEND_RESULT),
		INT1_TM_SEND_DISABLED(StringIds.INT1_TM_SEND_DISABLED),
		INT1_CONFIG_LOAD(StringIds.INT1_CONFIG_LOAD),
		INT1_CONFIG_BLCK(StringIds.INT1_CONFIG_BLCK),
		INT1_AD_UUID_VAL(StringIds.INT1_AD_UUID_VAL),
		INT1_AD_UUID_TM(StringIds.INT1_AD_UUID_TM),

		INT1_CELLS(StringIds.INT1_CELLS),
		INT1_TM_PERF_TEST(StringIds.INT1_TM_PERF_TEST),
		INT1_TM_PERF_LAST_EXE(StringIds.INT1_TM_PERF_LAST_EXE),
		INT1_TRAIN_SAMPLING_NOT_WORKING(StringIds.INT1_TRAIN_SAMPLING_NOT_WORKING),
		INT1_LATENCY_BOOST(StringIds.INT1_LATENCY_BOOST),
		INT1_LATENCY_EXEC(StringIds.INT1_LATENCY_EXEC),
		INT1_TM_PERF_LAST_CONN(StringIds.INT1_TM_PERF_LAST_CONN),

		LOCATIONS(StringIds.LOCATIONS),
		GEOFENCE(StringIds.GEOFENCE),
		GEOFENCE_NUM_OF_SAMPLES(StringIds.GEOFENCE_NUM_OF_SAMPLES),
		GEOFENCE_SAMPLES_DELAY(StringIds.GEOFENCE_SAMPLES_DELAY),

		MAX_THROUGHPUT_PERIOD(StringIds.MAX_THROUGHPUT_PERIOD),

		PERFORMANCE_TEST_ACTIVE(StringIds.PERFORMANCE_TEST_ACTIVE),
		PERFORMANCE_TEST_ACTIVE_V3(StringIds.PERFORMANCE_TEST_ACTIVE_V3),
		PERFORMANCE_TEST_REPEAT_TIME(StringIds.PERFORMANCE_TEST_REPEAT_TIME),
		PERFORMANCE_TEST_FLEX_INTERVAL(StringIds.PERFORMANCE_TEST_FLEX_INTERVAL),
		PERFORMANCE_TEST_TIMEOUT(StringIds.PERFORMANCE_TEST_TIMEOUT),
		PERFORMANCE_TEST_UPLOAD_SIZE(StringIds.PERFORMANCE_TEST_UPLOAD_SIZE),
		PERFORMANCE_TEST_TIMEOUT_CONN(StringIds.PERFORMANCE_TEST_TIMEOUT_CONN),
		PERFORMANCE_TEST_TIMEOUT_READ(StringIds.PERFORMANCE_TEST_TIMEOUT_READ),
		PERFORMANCE_TEST_PREF_CONN(StringIds.PERFORMANCE_TEST_PREF_CONN),
		PERFORMANCE_TEST_WAIT_LOC(StringIds.PERFORMANCE_TEST_WAIT_LOC),
		PERFORMANCE_TEST_WAIT_CONN(StringIds.PERFORMANCE_TEST_WAIT_CONN),
		DOWNLOAD_URL(StringIds.DOWNLOAD_URL),
		UPLOAD_URL(StringIds.UPLOAD_URL),

		TRAIN_SAMPLING_ACTIVATED(StringIds.TRAIN_SAMPLING_ACTIVATED),
		TRAIN_SAMPLING_URL1(StringIds.TRAIN_SAMPLING_URL1),
		TRAIN_SAMPLING_URL2(StringIds.TRAIN_SAMPLING_URL2),
		TRAIN_SAMPLING_DELAY(StringIds.TRAIN_SAMPLING_DELAY),

		LOCATION_BOOST_ENABLED(StringIds.LOCATION_BOOST_ENABLED),
		LOCATION_BOOST_MAX_ACCURACY(StringIds.LOCATION_BOOST_MAX_ACCURACY),
		LOCATION_BOOST_MAX_LOC_TIME(StringIds.LOCATION_BOOST_MAX_LOC_TIME),
		LOCATION_BOOST_DISTANCE(StringIds.LOCATION_BOOST_DISTANCE),
		LOCATION_BOOST_MAX_TIME(StringIds.LOCATION_BOOST_MAX_TIME),
		LOCATION_BOOST_DELAY(StringIds.LOCATION_BOOST_DELAY),

		LATENCY_V2_REPEAT_INTERVAL(StringIds.LATENCY_V2_REPEAT_INTERVAL),
		LATENCY_V2_FLEX_INTERVAL(StringIds.LATENCY_V2_FLEX_INTERVAL),
		LATENCY_V2_TIMEOUT(StringIds.LATENCY_V2_TIMEOUT),
		LATENCY_V2_WAIT(StringIds.LATENCY_V2_WAIT),

		TRACEROUTE_ENABLED(StringIds.TRACEROUTE_ENABLED),
		TRACEROUTE_REPEAT_INTERVAL(StringIds.TRACEROUTE_REPEAT_INTERVAL),
		TRACEROUTE_FLEX_INTERVAL(StringIds.TRACEROUTE_FLEX_INTERVAL),
		TRACEROUTE_MAX_HOPS(StringIds.TRACEROUTE_MAX_HOPS),
		TRACEROUTE_TIMEOUT(StringIds.TRACEROUTE_TIMEOUT),
		;

		/**
		 * Set once in the constructor from the StringIds constant; it is public and final, so
		 * other code can read the raw id without going through getGroup.
		 */
		public final int code;
		private ConfigKey(int code) {
			this.code = code;
		}
		@Override
		public String getGroup() {
			// Resolves the code through StringResources.getString on every call, so nothing is
			// cached and the result follows whatever the resources return at that moment.
			return StringResources.getString(code);
		}
		/**
		 * Builds a new array on each call with the constants in declaration order, so a caller may
		 * change the returned array without affecting later calls. A constant added to the enum
		 * must also be added here to appear in the result.
		 */
		public static ConfigKey[] allKeys() {
			return new ConfigKey[] {
					KEY,
					ACTIVE,
					ONLINE,
					LOCSRV2,
					LATENCY,
					LATENCY_TLS,
					LATENCY_REPEAT_INTERVAL,
					LATENCY_FLEX_INTERVAL,
					LOG_TABLE,
					HOLD_DAYS,
					STORE_FULL_BSSID,
					URL_UPLOAD_AWS,
					URL_CNF_AWS,
					NUMBER_OF_WIFI_NB_SAMPLES,
					NUMBER_OF_PINGS,
					PING_SERVER1,
					PING_SERVER2,
					PING_SERVER3,
					PING_SERVER4,
					PING_SERVER5,
					PING_SERVER6,
					LATENCY_BOOST,
					LATENCY_BOOST_DELAY,
					LATENCY_EXEC_TIMESPAN,

					CAP_SAMPLE_BG,
					TM_SAMPLE_STILL_MS,
					TM_SAMPLE_MOTION_MS,
					TM_GPS_NO_LOC,
					TM_GPS_MAX_RUN,
					TM_NET_NO_LOC,
					TM_NET_MAX_RUN,

					INT1_TM_SEND_RESULT,
					INT1_TM_SEND_DISABLED,
					INT1_CONFIG_LOAD,
					INT1_CONFIG_BLCK,
					INT1_AD_UUID_VAL,
					INT1_AD_UUID_TM,
					INT1_CELLS,
					INT1_TM_PERF_TEST,
					INT1_TM_PERF_LAST_EXE,
					INT1_TRAIN_SAMPLING_NOT_WORKING,
					INT1_LATENCY_BOOST,
					INT1_LATENCY_EXEC,
					INT1_TM_PERF_LAST_CONN,

					LOCATIONS,
					GEOFENCE,
					GEOFENCE_NUM_OF_SAMPLES,
					GEOFENCE_SAMPLES_DELAY,

					MAX_THROUGHPUT_PERIOD,

					PERFORMANCE_TEST_ACTIVE,
					PERFORMANCE_TEST_ACTIVE_V3,
					PERFORMANCE_TEST_REPEAT_TIME,
					PERFORMANCE_TEST_FLEX_INTERVAL,
					PERFORMANCE_TEST_TIMEOUT,
					PERFORMANCE_TEST_UPLOAD_SIZE,
					PERFORMANCE_TEST_TIMEOUT_CONN,
					PERFORMANCE_TEST_TIMEOUT_READ,
					PERFORMANCE_TEST_PREF_CONN,
					PERFORMANCE_TEST_WAIT_LOC,
					PERFORMANCE_TEST_WAIT_CONN,
					DOWNLOAD_URL,
					UPLOAD_URL,

					TRAIN_SAMPLING_ACTIVATED,
					TRAIN_SAMPLING_URL1,
					TRAIN_SAMPLING_URL2,
					TRAIN_SAMPLING_DELAY,

					LOCATION_BOOST_ENABLED,
					LOCATION_BOOST_MAX_ACCURACY,
					LOCATION_BOOST_MAX_LOC_TIME,
					LOCATION_BOOST_DISTANCE,
					LOCATION_BOOST_MAX_TIME,
					LOCATION_BOOST_DELAY,

					LATENCY_V2_REPEAT_INTERVAL,
					LATENCY_V2_FLEX_INTERVAL,
					LATENCY_V2_TIMEOUT,
					LATENCY_V2_WAIT,

					TRACEROUTE_ENABLED,
					TRACEROUTE_REPEAT_INTERVAL,
					TRACEROUTE_FLEX_INTERVAL,
					TRACEROUTE_MAX_HOPS,
					TRACEROUTE_TIMEOUT,
			};
		}
	}

	/**
	 * Binds every setting of this configuration to its key and loads the stored values.
	 */
	public final class Settings2 extends ConfigStore {

		/**
		 * Passes ConfigKey.KEY to the ConfigStore constructor; KEY has no field bound below. The
		 * factory on each line follows the field type: BooleanSetting goes to BooleanPreference,
		 * TextValue to PatternStringPreference, OptionSelector to IntPreference.of, and
		 * ShortField, IntSetting and LongValue to DoubleRangeSetting.
		 */
		public Settings2() {
			super(ConfigKey.KEY);
			BooleanPreference.create(this, active, ConfigKey.ACTIVE);
			BooleanPreference.create(this, online, ConfigKey.ONLINE);
			BooleanPreference.create(this, locationServer2, ConfigKey.LOCSRV2);
			BooleanPreference.create(this, latency, ConfigKey.LATENCY);
			BooleanPreference.create(this, latencyTls, ConfigKey.LATENCY_TLS);
			// createUnbounded binds a numeric field without limits. DoubleRangeSetting.create,
			// used only for the six tm fields, also takes a lower and an upper bound given as
			// numbers after the key.
			DoubleRangeSetting.createUnbounded(this, latencyRepeatInterval, ConfigKey.LATENCY_REPEAT_INTERVAL);
			DoubleRangeSetting.createUnbounded(this, latencyFlexInterval, ConfigKey.LATENCY_FLEX_INTERVAL);
			IntPreference.of(this, logTable, ConfigKey.LOG_TABLE);
			DoubleRangeSetting.createUnbounded(this, holdDays, ConfigKey.HOLD_DAYS);
			BooleanPreference.create(this, storeFullBssid, ConfigKey.STORE_FULL_BSSID);
			PatternStringPreference.create(this, urlUploadAws, ConfigKey.URL_UPLOAD_AWS);
			PatternStringPreference.create(this, urlCnfAws, ConfigKey.URL_CNF_AWS);
			DoubleRangeSetting.createUnbounded(this, wifiNbSamples, ConfigKey.NUMBER_OF_WIFI_NB_SAMPLES);
			DoubleRangeSetting.createUnbounded(this, numberOfPings, ConfigKey.NUMBER_OF_PINGS);
			PatternStringPreference.create(this, pingServer1, ConfigKey.PING_SERVER1);
			PatternStringPreference.create(this, pingServer2, ConfigKey.PING_SERVER2);
			PatternStringPreference.create(this, pingServer3, ConfigKey.PING_SERVER3);
			PatternStringPreference.create(this, pingServer4, ConfigKey.PING_SERVER4);
			PatternStringPreference.create(this, pingServer5, ConfigKey.PING_SERVER5);
			PatternStringPreference.create(this, pingServer6, ConfigKey.PING_SERVER6);
			BooleanPreference.create(this, latencyBoost, ConfigKey.LATENCY_BOOST);
			DoubleRangeSetting.createUnbounded(this, latencyBoostDelay, ConfigKey.LATENCY_BOOST_DELAY);
			DoubleRangeSetting.createUnbounded(this, latencyExecTimespan, ConfigKey.LATENCY_EXEC_TIMESPAN);
			BooleanPreference.create(this, capSampleBg, ConfigKey.CAP_SAMPLE_BG);
			// For example, tmSampleStillMs defaults to 3600000 with bounds 1000 and 3.6e6, so its
			// default already sits at the top of its range. tmSampleMotionMs starts at 60000
			// inside 100 to 3.6e6.
			DoubleRangeSetting.create(this, tmSampleStillMs, ConfigKey.TM_SAMPLE_STILL_MS, 1000, 3.6e6);
			DoubleRangeSetting.create(this, tmSampleMotionMs, ConfigKey.TM_SAMPLE_MOTION_MS, 100, 3.6e6);
			// The four NoLoc and MaxRun fields share the range 1 to 1440, and their defaults of
			// 10, 2, 5 and 10 all lie inside it.
			DoubleRangeSetting.create(this, tmGpsNoLoc, ConfigKey.TM_GPS_NO_LOC, 1, 1440);
			DoubleRangeSetting.create(this, tmGpsMaxRun, ConfigKey.TM_GPS_MAX_RUN, 1, 1440);
			DoubleRangeSetting.create(this, tmNetNoLoc, ConfigKey.TM_NET_NO_LOC, 1, 1440);
			DoubleRangeSetting.create(this, tmNetMaxRun, ConfigKey.TM_NET_MAX_RUN, 1, 1440);
			DoubleRangeSetting.createUnbounded(this, int1TmSendResult, ConfigKey.INT1_TM_SEND_RESULT);
			DoubleRangeSetting.createUnbounded(this, int1TmSendDisabled, ConfigKey.INT1_TM_SEND_DISABLED);
			BooleanPreference.create(this, int1ConfigLoad, ConfigKey.INT1_CONFIG_LOAD);
			BooleanPreference.create(this, int1ConfigBlck, ConfigKey.INT1_CONFIG_BLCK);
			PatternStringPreference.create(this, int1AdUuidVal, ConfigKey.INT1_AD_UUID_VAL);
			DoubleRangeSetting.createUnbounded(this, int1AdUuidTm, ConfigKey.INT1_AD_UUID_TM);
			// Uses createNamed with the literal INTERNAL_IOE instead of a ConfigKey, and
			// setEnabled(false) is chained onto the returned entry, so this entry starts disabled
			// as soon as it is registered.
			DoubleRangeSetting.createNamed(this, internalIoe, "INTERNAL_IOE").setEnabled(false);
			DoubleRangeSetting.createUnbounded(this, int1Cells, ConfigKey.INT1_CELLS);

			DoubleRangeSetting.createUnbounded(this, int1TmPerfTest, ConfigKey.INT1_TM_PERF_TEST);
			DoubleRangeSetting.createUnbounded(this, int1TmPerfLastExe, ConfigKey.INT1_TM_PERF_LAST_EXE);
			DoubleRangeSetting.createUnbounded(this, int1TrainSamplingNotWorking, ConfigKey.INT1_TRAIN_SAMPLING_NOT_WORKING);
			DoubleRangeSetting.createUnbounded(this, int1LatencyBoost, ConfigKey.INT1_LATENCY_BOOST);
			DoubleRangeSetting.createUnbounded(this, int1LatencyExec, ConfigKey.INT1_LATENCY_EXEC);
			// The last-connection selector is bound through IntPreference.of, the same way as
			// logTable above and performanceTestPrefConn further down.
			IntPreference.of(this, int1TmPerfLastConn, ConfigKey.INT1_TM_PERF_LAST_CONN);

			// The whole locations JSON string is stored under LOCATIONS as one value.
			PatternStringPreference.create(this, locations, ConfigKey.LOCATIONS);
			BooleanPreference.create(this, geofence, ConfigKey.GEOFENCE);
			DoubleRangeSetting.createUnbounded(this, geofenceNumOfSamples, ConfigKey.GEOFENCE_NUM_OF_SAMPLES);
			DoubleRangeSetting.createUnbounded(this, geofenceSamplesDelay, ConfigKey.GEOFENCE_SAMPLES_DELAY);

			DoubleRangeSetting.createUnbounded(this, maxThroughputPeriod, ConfigKey.MAX_THROUGHPUT_PERIOD);

			BooleanPreference.create(this, performanceTestActive, ConfigKey.PERFORMANCE_TEST_ACTIVE);
			BooleanPreference.create(this, performanceTestActiveV3, ConfigKey.PERFORMANCE_TEST_ACTIVE_V3);
			PatternStringPreference.create(this, downloadUrl, ConfigKey.DOWNLOAD_URL);
			PatternStringPreference.create(this, uploadUrl, ConfigKey.UPLOAD_URL);
			DoubleRangeSetting.createUnbounded(this, performanceTestRepeatTime, ConfigKey.PERFORMANCE_TEST_REPEAT_TIME);
			DoubleRangeSetting.createUnbounded(this, performanceTestFlexInterval, ConfigKey.PERFORMANCE_TEST_FLEX_INTERVAL);
			DoubleRangeSetting.createUnbounded(this, performanceTestTimeout, ConfigKey.PERFORMANCE_TEST_TIMEOUT);
			DoubleRangeSetting.createUnbounded(this, performanceTestUploadSize, ConfigKey.PERFORMANCE_TEST_UPLOAD_SIZE);
			DoubleRangeSetting.createUnbounded(this, performanceTestTimeoutConn, ConfigKey.PERFORMANCE_TEST_TIMEOUT_CONN);
			DoubleRangeSetting.createUnbounded(this, performanceTestTimeoutRead,  ConfigKey.PERFORMANCE_TEST_TIMEOUT_READ);
			IntPreference.of(this, performanceTestPrefConn, ConfigKey.PERFORMANCE_TEST_PREF_CONN);
			DoubleRangeSetting.createUnbounded(this, performanceTestWaitLoc, ConfigKey.PERFORMANCE_TEST_WAIT_LOC);
			DoubleRangeSetting.createUnbounded(this, performanceTestWaitConn, ConfigKey.PERFORMANCE_TEST_WAIT_CONN);

			BooleanPreference.create(this, trainSamplingActivated, ConfigKey.TRAIN_SAMPLING_ACTIVATED);
			DoubleRangeSetting.createUnbounded(this, trainSamplingDelay, ConfigKey.TRAIN_SAMPLING_DELAY);
			PatternStringPreference.create(this, trainSamplingUrl1, ConfigKey.TRAIN_SAMPLING_URL1);
			PatternStringPreference.create(this, trainSamplingUrl2, ConfigKey.TRAIN_SAMPLING_URL2);

			BooleanPreference.create(this, locationBoostEnabled, ConfigKey.LOCATION_BOOST_ENABLED);
			DoubleRangeSetting.createUnbounded(this, locationBoostMaxAccuracy, ConfigKey.LOCATION_BOOST_MAX_ACCURACY);
			DoubleRangeSetting.createUnbounded(this, locationBoostMaxLocTime, ConfigKey.LOCATION_BOOST_MAX_LOC_TIME);
			DoubleRangeSetting.createUnbounded(this, locationBoostDistance, ConfigKey.LOCATION_BOOST_DISTANCE);
			DoubleRangeSetting.createUnbounded(this, locationBoostMaxTime, ConfigKey.LOCATION_BOOST_MAX_TIME);
			DoubleRangeSetting.createUnbounded(this, locationBoostDelay, ConfigKey.LOCATION_BOOST_DELAY);

			DoubleRangeSetting.createUnbounded(this, latencyV2RepeatInterval, ConfigKey.LATENCY_V2_REPEAT_INTERVAL);
			DoubleRangeSetting.createUnbounded(this, latencyV2FlexInterval, ConfigKey.LATENCY_V2_FLEX_INTERVAL);
			DoubleRangeSetting.createUnbounded(this, latencyV2Timeout, ConfigKey.LATENCY_V2_TIMEOUT);
			BooleanPreference.create(this, latencyV2Wait, ConfigKey.LATENCY_V2_WAIT);

			BooleanPreference.create(this, tracerouteEnabled, ConfigKey.TRACEROUTE_ENABLED);
			DoubleRangeSetting.createUnbounded(this, tracerouteRepeatInterval, ConfigKey.TRACEROUTE_REPEAT_INTERVAL);
			DoubleRangeSetting.createUnbounded(this, tracerouteFlexInterval, ConfigKey.TRACEROUTE_FLEX_INTERVAL);
			DoubleRangeSetting.createUnbounded(this, tracerouteMaxHops, ConfigKey.TRACEROUTE_MAX_HOPS);
			DoubleRangeSetting.createUnbounded(this, tracerouteTimeout, ConfigKey.TRACEROUTE_TIMEOUT);

			// This runs only after every create call above has registered its binding with this
			// store. A binding added below this line would be registered only after the load has
			// already run.
			loadFromPrefs();
		}
	}

}
