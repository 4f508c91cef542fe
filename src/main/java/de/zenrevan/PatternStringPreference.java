/*
 * Provides a string setting that keeps its value in a shared TextValue and stores it in
 * SharedPreferences under its key. It can check the value against a regex and an empty-value rule.
 * setFromString changes the text, validates it and notifies the registry, putting the old text
 * back when any of that fails.
 */
package de.zenrevan;

import android.content.SharedPreferences;

import java.util.regex.Pattern;

public final class PatternStringPreference extends Setting {


    /**
     * Null means any non-empty text passes validation.
     */
    public Pattern pattern;
    /**
     * Holder text at construction, used as the default when load finds no stored key.
     */
    public String cachedValue;
    public boolean allowEmpty = true;
    public final TextValue holder;

    public PatternStringPreference(final TextValue holder, final ConfigStore.Key key, final ConfigStore reg, final int version, final String pattern) {
        super(reg, key, version, holder);
        cachedValue = (this.holder = holder).text;

        compilePattern(pattern);
    }

    public static PatternStringPreference create(final ConfigStore reg, final TextValue value, final ConfigStore.Key key) {
        return PatternStringPreference.create(reg, value, key, 0);
    }

    public static PatternStringPreference create(final ConfigStore reg, final TextValue value, final ConfigStore.Key key, final int pattern) {
        // The int argument goes through as the version and no regex is set, so only the empty rule
        // applies until compilePattern is called.
        final PatternStringPreference instance = new PatternStringPreference(value, key, reg, pattern, null);
        instance.visit(value);
        return instance;
    }

    @Override
    public void save(SharedPreferences.Editor editor) {

        editor.putString(getKey(), holder.text);

    }

    @Override
    public void load(SharedPreferences prefs) {
        holder.text = prefs.getString(getKey(), cachedValue);
    }

    @Override
    public void setFromString(final String value, final boolean notify) throws ConfigException {
        final String old = holder.text;

        // Setting the same text again does nothing and does not notify.
        if (old == null || !old.equals(value)) {
            try {
                holder.text = value;

                validate();

                if(notify) {
                    registry.notifyListeners();
                }
            }

            catch (final AppException t) {
                // Puts the previous text back, so a rejected value never stays in the holder, then
                // rethrows.
                holder.text = old;
                throw t;
            }
        }
    }

    public void compilePattern(final String regex) {
        this.pattern = regex == null ? null : Pattern.compile(regex);
    }

    /**
     * matches() needs the whole text to fit: with pattern \d+, "12" passes but "12a" fails.
     */
    public final void validate() throws ConfigException {
        if (holder.isEmpty()) {
            if (!this.allowEmpty) {
                throw ConfigException.ConfigError.CNF_STR_EMP.create(getDisplayName());
            }
        }
        else if (pattern != null && !this.pattern.matcher(holder.text).matches()) {
            throw ConfigException.ConfigError.CNF_STR_REG.create(holder.text, getDisplayName(), this.pattern.pattern());
        }
    }

    @Override
    public TextValue getValue() {
        return holder;
    }
}
