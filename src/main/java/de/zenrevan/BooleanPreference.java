package de.zenrevan;

import android.content.SharedPreferences;

import de.zenrevan.Processor.ParseError;

/**
 * Stores a BooleanSetting in SharedPreferences under the config key.
 */
public final class BooleanPreference extends Setting {

    @Override
    public BooleanSetting getValue() {
        return setting;
    }
    public static BooleanPreference create(ConfigStore store, BooleanSetting value,
                                           ConfigStore.Key configKey) {
        final BooleanPreference pref = new BooleanPreference(value, configKey, store);
        pref.visit(value);
        return pref;
    }

    public final BooleanSetting setting;
    public final boolean defaultValue;

    /**
     * The default is taken from the setting's value at construction, so that value must be set
     * before the preference is created.
     */
    public BooleanPreference(final BooleanSetting setting, final ConfigStore.Key key,
                              final ConfigStore registry) {
        super(registry, key, setting);
        this.setting = setting;
        defaultValue = setting.value;
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putBoolean(getKey(), setting.value);
    }

    @Override
    public void load(SharedPreferences prefs) {
        // Any failure while reading, for example a value stored under the same key with another
        // type, falls back to the default.
        try {
            setting.value = prefs.getBoolean(getKey(), defaultValue);
        } catch (Throwable ex) {
            setting.value = defaultValue;
        }
    }

    @Override
    public void setFromString(String text, final boolean notify) throws ParseError {
        final boolean oldValue = setting.value;
        setting.parseFrom(text);
        // Listeners are notified only when asked to and only when the value actually changed.
        if (notify && (oldValue != setting.value)) {
            registry.notifyListeners();
        }
    }
}
