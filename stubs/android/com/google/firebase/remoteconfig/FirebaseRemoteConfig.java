// Stand-in for com.google.firebase:firebase-config's FirebaseRemoteConfig, which Maven Central
// does not serve: only the members the app calls, answering with real play-services Tasks. The
// values published on the "console" are what a test puts in with publish(); fetchAndActivate
// makes them the active ones, and getString/getBoolean/getKeysByPrefix read the active values
// ("" and false for an unknown key, as firebase gives when no default is set).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class FirebaseRemoteConfig {

    private static final Map<String, String> published = new HashMap<>();
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    /** Stand-in only: the values the remote-config console holds from now on. */
    public static synchronized void publish(Map<String, String> values) {
        published.clear();
        published.putAll(values);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** true when the activated values differ from the ones active before. */
    public Task<Boolean> fetchAndActivate() {
        synchronized (FirebaseRemoteConfig.class) {
            boolean changed = !active.equals(published);
            active.clear();
            active.putAll(published);
            return Tasks.forResult(changed);
        }
    }

    public Set<String> getKeysByPrefix(String prefix) {
        synchronized (FirebaseRemoteConfig.class) {
            Set<String> keys = new TreeSet<>();
            for (String key : active.keySet()) {
                if (key.startsWith(prefix)) {
                    keys.add(key);
                }
            }
            return keys;
        }
    }

    public String getString(String key) {
        synchronized (FirebaseRemoteConfig.class) {
            String value = active.get(key);
            return value != null ? value : "";
        }
    }

    /** As firebase reads a boolean: "1", "true", "t", "yes", "y", "on" (any case) are true. */
    public boolean getBoolean(String key) {
        return getString(key).toLowerCase(java.util.Locale.ROOT).matches("1|true|t|yes|y|on");
    }
}
