/*
 * Stores per-widget settings in one private SharedPreferences file behind a lazily created,
 * process-wide singleton. Each widget id maps to a key "widget_<id>" holding the config serialized
 * as JSON. A second key with the "_root_initialized" suffix holds a boolean flag. Reads
 * deserialize that JSON back into AladinWidgetConfig.
 */
package org.velrolia.meteorgram.widget;

import android.content.Context;
import android.content.SharedPreferences;

import org.velrolia.meteorgram.JsonDeserializer;

public class AladinWidgetConfigStorage {
    /**
     * Built on the first getInstance call; the method is synchronized so concurrent first calls
     * create only one instance.
     */
    private static AladinWidgetConfigStorage INSTANCE;
    private static final String ALADIN_WIDGET_CONFIG = "AladinWidgetConfig";
    private final SharedPreferences preferences;

    public static synchronized AladinWidgetConfigStorage getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new AladinWidgetConfigStorage(context);
        return INSTANCE;
    }

    private AladinWidgetConfigStorage(Context context) {
        preferences = context.getSharedPreferences(ALADIN_WIDGET_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * Only checks that the JSON key exists; it does not check that the stored text parses.
     */
    public boolean isWidgetConfiguration(long widgetId) {
        return preferences.contains(getPrefKey(widgetId));
    }


    /**
     * Returns null when no entry exists for the id, so callers must handle a widget that was never
     * configured.
     */
    public synchronized AladinWidgetConfig getWidgetConfiguration(long widgetId) {
        JsonDeserializer deserializer = new JsonDeserializer();
        String serialized = preferences.getString(getPrefKey(widgetId), null);
        if (serialized != null) {
            return (AladinWidgetConfig) deserializer.fromJsonClass(serialized, AladinWidgetConfig.class);
        }
        return null;
    }

    public void saveWidgetConfiguration(long widgetId, AladinWidgetConfig configuration) {
        JsonDeserializer deserializer = new JsonDeserializer();
        String serializedJSON = deserializer.toJson(configuration);

        // commit writes synchronously, so a read that follows immediately sees the new JSON.
        preferences.edit().putString(getPrefKey(widgetId), serializedJSON).commit();
    }

    private void removeWidgetConfiguration(Context context, long widgetId) {
        // Removes only the JSON entry under "widget_<id>".
        preferences.edit().remove(getPrefKey(widgetId)).commit();
    }

    public void deleteWidget(Context context, int appWidgetId) {
        removeWidgetConfiguration(context, appWidgetId);
    }


    public boolean needRootInit(long widgetId) {
        // For id 7 the key is "widget_7_root_initialized". A missing flag reads as false, so this
        // returns true until markRootInitialized runs for that id.
        return !preferences.getBoolean(getPrefKey(widgetId) + "_root_initialized", false);
    }

    public void markRootInitialized(long widgetId) {
        // apply persists asynchronously, but the in-memory preferences update at once, so
        // needRootInit sees the flag right away.
        preferences.edit().putBoolean(getPrefKey(widgetId) + "_root_initialized", true).apply();
    }

    private String getPrefKey(long widgetId) {
        return "widget_" + widgetId;
    }

}
