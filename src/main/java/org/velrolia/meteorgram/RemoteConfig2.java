/*
 * Wraps Firebase Remote Config in a single process-wide instance that hands out integer and string
 * settings with built-in defaults. init() must run before getInstance(), which otherwise throws
 * IllegalStateException, and each init() call replaces the instance. Getters read the currently
 * active configuration, so fetchAndActivate() decides when newly fetched values take effect. Until
 * then, the defaults or earlier activated values apply.
 */
package org.velrolia.meteorgram;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.reactivex.Single;

import java.util.Objects;
import java.util.Set;

public class RemoteConfig2 {

    private final FirebaseRemoteConfig remoteConfig;
    private static RemoteConfig2 instance;

    /**
     * Each constant pairs a remote key with the value used when that key is missing or unusable.
     */
    enum IntParam {

        tutelaPercentage("tutelaPercentage",0),
        quadrantPercentage("quadrantPercentage",0),
        koalaPercentage("koalaPercentage",0),
        eventsApiPercentage("eventsApiPercentage",0),
        obrazoPercentage("obrazoPercentage",0),
        bravoviaPercentage("bravoviaPercentage",0),
        echoPercentage("echoPercentage",0),
        /**
         * 60*60*24 gives 86400 seconds, one day, used when the key is not configured remotely.
         */
        forceConsentSecs("forceConsentSecs",60*60*24),
        ;

        private final String key;
        private final int defaultValue;

        IntParam(String key, int defaultValue){
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    enum StringParam {

        bravoviaEnabledPartners("bravoviaEnabledPartners", "netcheck,p3crowd,geotruth,umlaut"),
        ;

        private final String key;
        private final String defaultValue;

        StringParam(String key, String defaultValue){
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    private RemoteConfig2(){
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetches give up after 10 seconds. A fetched configuration is reused for at least
        // BuildConfig.REMOTE_CONFIG_CACHE_TTL seconds before another fetch reaches the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setFetchTimeoutInSeconds(10L).setMinimumFetchIntervalInSeconds(BuildConfig.REMOTE_CONFIG_CACHE_TTL).build();
        remoteConfig.setConfigSettingsAsync(configSettings);
    }

    public static RemoteConfig2 getInstance(){
        if(instance == null){
            throw new IllegalStateException("Config.init was not called!");
        }

        return instance;
    }

    /**
     * Falls back to the default when the key is not in remoteConfig.getKeysByPrefix(""), when the value is
     * empty, or when it is not an integer. "12x", for example, yields the default.
     */
    private int getIntValue(IntParam intParam) {
        Set<String> keys = remoteConfig.getKeysByPrefix("");
        if(keys.contains(intParam.key)){
            String str = remoteConfig.getString(intParam.key);
            if (!"".equals(str)){
                try { return Integer.parseInt(str); } catch (Exception e) {
                    Objects.toString(intParam);
                    return intParam.defaultValue;
                }
            }
        }

        return intParam.defaultValue;
    }

    /**
     * Returns the remote string unless the key is absent or its value is empty, in which case the
     * default applies.
     */
    private String getStringValue(StringParam stringParam) {
        Set<String> keys = remoteConfig.getKeysByPrefix("");
        if(keys.contains(stringParam.key)){
            String str = remoteConfig.getString(stringParam.key);
            if (!"".equals(str)){
                return str;
            }
        }
        return stringParam.defaultValue;
    }

    public static void init() {
        instance = new RemoteConfig2();
    }

    /**
     * Emits true or false and never an error: a failed task makes getResult throw, and that
     * becomes false. Single.create is lazy, so nothing is fetched until subscription, and each
     * subscription starts a new fetch.
     */
    public Single fetchAndActivate(){
        return Single.create((uVar) ->{
            remoteConfig.fetchAndActivate().addOnCompleteListener((task) -> {
                try {
                    boolean result = task.getResult();
                    uVar.onSuccess(result);
                } catch (Throwable e){
                    uVar.onSuccess(false);
                }
            });
        });
    }

    public int getBravoviaPercentage(){
        return getIntValue(IntParam.bravoviaPercentage);
    }

    public String getBravoviaEnabledPartners(){
        return getStringValue(StringParam.bravoviaEnabledPartners);
    }

    public int getObrazoPercentage(){
        return getIntValue(IntParam.obrazoPercentage);
    }

    public int getTutelaPercentage(){
        return getIntValue(IntParam.tutelaPercentage);
    }

    public int getEventsApiPercentage(){
        return getIntValue(IntParam.eventsApiPercentage);
    }

    public int getForceConsentSecs(){
        return getIntValue(IntParam.forceConsentSecs);
    }
}
