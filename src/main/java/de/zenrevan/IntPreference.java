/*
 * Stores an OptionSelector's chosen index as an int preference under the setting's key. of builds
 * the setting and records the selector's current index as the default. load reads the saved index,
 * falling back to that default when the key is missing. save writes the index back, and
 * setFromString parses text through the selector.
 */
package de.zenrevan;

import android.content.SharedPreferences;

public final class IntPreference extends Setting {
    public final OptionSelector value;
    public int defaultValue;

    public IntPreference(final OptionSelector optionSelector, final ConfigStore.Key configKey, final ConfigStore configStore) {
        super(configStore, configKey, optionSelector);
        this.value = optionSelector;
    }

    public static IntPreference of(final ConfigStore configStore, final OptionSelector optionSelector, final ConfigStore.Key configKey) {
        final IntPreference intPreference = new IntPreference(optionSelector, configKey, configStore);
        intPreference.syncFrom(optionSelector);
        intPreference.visit(optionSelector);
        return intPreference;
    }

    @Override
    public void save(final SharedPreferences.Editor editor) {
        editor.putInt(this.getKey(), this.value.getIndex());
    }

    @Override
    public void load(final SharedPreferences sharedPreferences) {
        try {
            this.value.setIndex(sharedPreferences.getInt(this.getKey(), this.defaultValue));
        } catch (Throwable t) {
            // Any failure, such as a non-int value stored under the key, resets to the first
            // option rather than to defaultValue.
            this.value.setIndex(0);
        }
    }

    @Override
    public void setFromString(final String s, final boolean b) {
        this.value.process(s);
        // Registry listeners hear of the change only when b is true.
        if (b) {
            this.registry.notifyListeners();
        }
    }

    @Override
    public String getValueString() {
        return this.value.getDescription();
    }

    public final void syncFrom(final OptionSelector optionSelector) {
        this.value.setIndex(optionSelector.getIndex());
        this.defaultValue = optionSelector.getIndex();
    }

    @Override
    public OptionSelector getValue() {
        return this.value;
    }
}
