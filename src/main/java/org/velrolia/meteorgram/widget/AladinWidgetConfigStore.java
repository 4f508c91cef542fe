/*
 * Stores one widget configuration per widget id as JSON in a private SharedPreferences file, under
 * the key "widget_" followed by the id. One shared store is built from the first context passed to
 * getInstance. Saves and deletes commit synchronously, and loading returns null when no entry
 * exists.
 */
package org.velrolia.meteorgram.widget;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import org.velrolia.meteorgram.JsonDeserializer;

public class AladinWidgetConfigStore {

    private static AladinWidgetConfigStore instance;

    private final SharedPreferences preferences;

    private AladinWidgetConfigStore(Context context) {
        preferences = context.getSharedPreferences(
                "AladinWidgetConfig",
                Context.MODE_PRIVATE
        );
    }

    public static synchronized AladinWidgetConfigStore getInstance(
            Context context
    ) {
        if (instance == null) {
            instance = new AladinWidgetConfigStore(context);
        }

        return instance;
    }

    /**
     * Int ids from deleteConfig widen to long, so every entry point builds the same key; for
     * example, id 7 gives "widget_7".
     */
    private String configKey(long widgetId) {
        return "widget_" + widgetId;
    }

    private void removeConfig(Context context, long widgetId) {
        preferences.edit()
                .remove(configKey(widgetId))
                .commit();
    }

    public void deleteConfig(Context context, int widgetId) {

        removeConfig(
                context,
                widgetId
        );
    }

    @Nullable
    public synchronized AladinWidgetConfig loadConfig(long widgetId) {
        JsonDeserializer deserializer = new JsonDeserializer();
        String value = preferences.getString(
                configKey(widgetId),
                null
        );
        // A missing key gives null rather than a default config, and the updater treats null as an
        // unconfigured widget.
        if (value != null)
            return (AladinWidgetConfig) deserializer.fromJsonClass(value, AladinWidgetConfig.class);
        return null;
    }

    public void saveConfig(
            long widgetId,
            AladinWidgetConfig config
    ) {
        JsonDeserializer deserializer = new JsonDeserializer();
        String json = deserializer.toJson(config);
        preferences.edit()
                .putString(
                        configKey(widgetId),
                        json
                )
                .commit();
    }
}
