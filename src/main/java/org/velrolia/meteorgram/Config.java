/*
 * Wraps Firebase Remote Config as a process-wide singleton. init must be called before
 * getInstance, which otherwise throws IllegalStateException. The constructor sets a 10 s fetch
 * timeout and a one-hour minimum fetch interval. fetchConfig starts an asynchronous
 * fetch-and-activate and reports the result to the callback given to init. The int getters fall
 * back to each enum's default when the key is absent, empty or not a number.
 */
package org.velrolia.meteorgram;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import timber.log.Timber;

public class Config {
	private static Config _INSTANCE;
	
	public static void init(ConfigInitCallback cb) {
		// Each call replaces any earlier instance along with its callback.
		_INSTANCE=new Config(cb);		
	}
	
	public interface ConfigInitCallback {
		void configFetched(boolean activated);
	}
	
	public static Config getInstance() {
		if(_INSTANCE!=null) {
			return _INSTANCE;
		} else {
			throw new IllegalStateException("Config.init was not called!");
		}
	}
	
	/**
	 * Each constant pairs a remote key with the default used when the key is not present.
	 */
	enum BoolParam implements Param<Boolean> {
		tutelaConsentNeeded("tutelaConsentNeeded", true),
		;
		private final boolean defaultValue;
		private final String paramName;

		BoolParam(String paramName, boolean defaultValue) {
			this.paramName = paramName;
			this.defaultValue = defaultValue;
		}

		@Override
		public String getParamName() {
			return paramName;
		}

		@Override
		public Boolean getDefaultValue() {
			return defaultValue;
		}
	}

	enum IntParam implements Param<Integer> {
		tutelaPercentage("tutelaPercentage", 0),
		quadrantPercentage("quadrantPercentage", 0),
		koalaPercentage("koalaPercentage", 0),
		eventsApiPercentage("eventsApiPercentage", 0),
		obrazoPercentage("obrazoPercentage", 0),
		bravoviaPercentage("bravoviaPercentage", 0),
		echoPercentage("echoPercentage", 0),
		/**
		 * 60*60*24 = 86400 seconds, one day.
		 */
		forceConsentSecs("forceConsentSecs", 60*60*24),
		;
		
		private final int defaultValue;
		private final String paramName;
		
		IntParam(String paramName, int defaultValue) {
			this.paramName=paramName;
			this.defaultValue=defaultValue;
		}

		@Override
		public String getParamName() {
			return paramName;
		}

		@Override
		public Integer getDefaultValue() {
			return defaultValue;
		}

	}
	
	interface Param<T> {
		public String getParamName();
		public T getDefaultValue();
	}
	
	private final FirebaseRemoteConfig mFirebaseRemoteConfig;
	private final ConfigInitCallback callback;
	
	private Config(ConfigInitCallback callback) {
		Timber.i("Config init started");
		this.callback=callback;
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setFetchTimeoutInSeconds(10)
				.setMinimumFetchIntervalInSeconds(3600)
				.build();
		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);		
		Timber.i("Config init end");
	}
	
	public void fetchConfig() {
		try {
			// Any failure is only logged, including a failed task (getResult then throws) and an
			// exception from the callback. In that case the callback is not called.
			mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
				try {
					Timber.d("Remote config fetching done");
					callback.configFetched(task.getResult());
				} catch (Throwable e) {
					Timber.e("Error fetching remote config");
				}
			});
		} catch (Throwable e) {
			Timber.e("Error starting remote config fetch");
		}
	}
	
	private int getInt(IntParam param) {
		
		// getKeysByPrefix("") returns every known key. A key missing from it skips the remote read
		// and returns the enum default.
		if(mFirebaseRemoteConfig.getKeysByPrefix("").contains(param.getParamName())) {
			String s = mFirebaseRemoteConfig.getString(param.getParamName());
			// Both an empty string and an unparsable one such as "abc" fall through to the enum
			// default; the unparsable case also logs an error.
			if(!"".equals(s)) {
				try {
					return Integer.parseInt(s);
				} catch(Exception ignored) {
					Timber.e("unable to parse string '"+s+"' into int for config "+param);
				}
				
			}
		}
		return param.getDefaultValue();
	}

	private boolean getBoolean(BoolParam param) {
		if(mFirebaseRemoteConfig.getKeysByPrefix("").contains(param.getParamName())) {
			return mFirebaseRemoteConfig.getBoolean(param.getParamName());
		}
		return param.getDefaultValue();
	}
	
	/**
	 * Logs every int parameter with its value and where it came from. It uses the same presence
	 * and empty-string tests as getInt.
	 */
	private void dump() {
		for(IntParam p: IntParam.values()) {
			String s;

			if(mFirebaseRemoteConfig.getKeysByPrefix("").contains(p.getParamName())) {
				s = mFirebaseRemoteConfig.getString(p.getParamName());
			} else {
				s = "";
			}
			if("".equals(s)) {
				Timber.i("remote config: "+p.getParamName()+" = "+p.getDefaultValue()+" (from java default)");
			} else {
				Timber.i("remote config: "+p.getParamName()+" = "+s+" (from firebase)");
			}
		}
	}

	
	public int getBravoviaPercentage() {
		return getInt(IntParam.bravoviaPercentage);
	}
	
	public int getForceConsentSecs() {
		return getInt(IntParam.forceConsentSecs);
	}
	
	public int getEventsApiPercentage() {
		return getInt(IntParam.eventsApiPercentage);
	}

	public int getObrazoPercentage() {
		return getInt(IntParam.obrazoPercentage);
	}
	
}
