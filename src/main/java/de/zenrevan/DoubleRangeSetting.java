package de.zenrevan;

import android.content.SharedPreferences;

/**
 * Stores a number setting (IntSetting, LongValue, ShortField) as its text under the config key.
 * A value set from text must lie in [min, max], else CNF_NUM_LIM is raised and the old value
 * stays.
 */
public final class DoubleRangeSetting extends Setting {

    public final DoubleSetting value;
    public final double min;
    public final double max;
    /** The setting's value when it was bound: what load() falls back to. */
    public final String defaultValue;

    public DoubleRangeSetting(ConfigStore registry, ConfigStore.Key key, DoubleSetting value, double min, double max) {
        super(registry, key, value);
        this.value = value;
        this.min = min;
        this.max = max;
        this.defaultValue = value.describe();
    }

    public DoubleRangeSetting(ConfigStore registry, String key, DoubleSetting value) {
        super(registry, key, value);
        this.value = value;
        this.min = -Double.MAX_VALUE;
        this.max = Double.MAX_VALUE;
        this.defaultValue = value.describe();
    }

    public static DoubleRangeSetting create(ConfigStore registry, DoubleSetting value, ConfigStore.Key key, double min, double max) {
        DoubleRangeSetting setting = new DoubleRangeSetting(registry, key, value, min, max);
        setting.visit(value);
        return setting;
    }

    public static DoubleRangeSetting createUnbounded(ConfigStore registry, DoubleSetting value, ConfigStore.Key key) {
        return create(registry, value, key, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public static DoubleRangeSetting createNamed(ConfigStore registry, DoubleSetting value, String key) {
        DoubleRangeSetting setting = new DoubleRangeSetting(registry, key, value);
        setting.visit(value);
        return setting;
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.putString(getKey(), value.describe());
    }

    @Override
    public void load(SharedPreferences prefs) {
        // A missing or unreadable value gives the default.
        try {
            value.handle(prefs.getString(getKey(), defaultValue));
        } catch (Throwable ex) {
            try {
                value.handle(defaultValue);
            } catch (Processor.ParseError ignored) {
            }
        }
    }

    @Override
    public void setFromString(String text, boolean notify) throws ConfigException, Processor.ParseError {
        final double old = value.getValue();
        value.process(text);
        final double now = value.getValue();
        if (now < min || now > max) {
            value.setValue(old);
            throw ConfigException.ConfigError.CNF_NUM_LIM.create(getDisplayName(), min, max);
        }
        if (notify && now != old) {
            registry.notifyListeners();
        }
    }

    @Override
    public DoubleSetting getValue() {
        return value;
    }
}
