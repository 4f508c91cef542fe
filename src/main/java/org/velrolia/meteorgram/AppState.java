/*
 * Process-wide singleton holding the app's mutable state: the current forecast, chart and unit
 * settings, news and consent bookkeeping, chart hints already shown and the last in-range
 * location. getInstance builds it once and fills it through load, which reads the "appstate"
 * SharedPreferences file, the AppSettings store, the saved ForecastData and a raw resource parsed
 * by HourRangeLoader. save writes the same data back. Fields are package-private and callers
 * change them directly, so they must call save for changes to survive a restart.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.velrolia.meteorgram.common.MeteogramParameter;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;
import org.velrolia.meteorgram.common.HourRangeLoader;

public class AppState {

    /**
     * Volatile so a thread that reads it outside the lock sees the fully loaded object that
     * getInstance published, not a partly built one.
     */
    public static volatile AppState instance;

    int forecastIndex;
    AppSettings dataStore;

    public ForecastData forecastData;
    HourRangeLoader sunData;
    boolean pendingFlag;
    boolean readyFlag;
    boolean databaseReady;
    /**
     * Holds Integer ids and is loaded as a TreeSet, so save joins them in ascending order; for
     * example, hints {7, 2} are stored as "2,7".
     */
    Set chartHintsShown;

    /**
     * Double-checked locking: the fast path returns an existing instance without locking, and the
     * second null check inside the lock stops two racing first callers from both loading. The
     * field is assigned only after load returns, so no caller sees a half-filled state.
     */
    public static AppState getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (AppState.class) {
            if (instance == null) {
                AppState state = new AppState();
                state.load(context);
                instance = state;
            }
        }
        return instance;
    }

    /**
     * Starts with every MeteogramParameter value; neither load nor save touches it, so it goes
     * back to all values at each process start.
     */
    Set enabledParameters = EnumSet.allOf(MeteogramParameter.class);

    boolean surroundingPrecipitationMax;

    boolean surroundingPrecipitationAvg;
    String unitWindSpeed; // m/s or km/h
    boolean invalidateViews;
    /**
     * Never null after load, because a missing or zero stored time becomes the current time.
     */
    Date newsLastSeen;
    Set newsSeenIds;
    /**
     * Restored only when the lon key exists in storage; otherwise it stays null.
     */
    LonLatPoint lastLocationInRange;
    Date consentFormLastDisplayed;
    boolean consentGiven;

    public AppSettings getDataStore() {
        return dataStore;
    }


    /**
     * Exact string match, spaces included, so only the stored value "km / h" counts; the default
     * "m / s" and any other value give false.
     */
    public boolean isSpeedInKmh() {
        return "km / h".equals(unitWindSpeed);
    }

    /**
     * Must run before save or getDataStore are used, because dataStore is assigned here.
     * getInstance calls it once; calling it again resets every field from storage.
     */
    public void load(Context context) {
        // DATA STORE
        dataStore = AppSettings.load(context);

        forecastData = ForecastData.loadFromSharedPreferences(context);
        SharedPreferences loaded = context.getSharedPreferences("appstate", Context.MODE_PRIVATE);
        forecastIndex = loaded.getInt("forecastIndex", 0);

        databaseReady = loaded.getBoolean("databaseReady", false);

        surroundingPrecipitationMax = loaded.getBoolean("surroundingPrecipitationMax", false);
        surroundingPrecipitationAvg = loaded.getBoolean("surroundingPrecipitationAvg", false);
        unitWindSpeed = loaded.getString("unitWindSpeed", "m / s"); // "km / h" || "m / s"   ; represents boolean isSpeedInKmh
        invalidateViews = loaded.getBoolean("invalidateViews", false);

        chartHintsShown = new TreeSet<>();
        String numbersString = loaded.getString("chartHintsDisplayed", "");
        // TextUtils.split returns an empty array for the empty default, so nothing is added on
        // first run. A piece that is not an integer makes Integer.valueOf throw
        // NumberFormatException, which aborts load.
        String[] numberStrings = TextUtils.split(numbersString, ",");
        for (String numberStr : numberStrings) {
            chartHintsShown.add(Integer.valueOf(numberStr));
        }

        sunData = new HourRangeLoader();
        try {
            // An IOException is caught, so a failed read of this resource does not stop the
            // remaining fields from loading.
            sunData.load(context.getResources().openRawResource(R.raw.vychodyslunce));
        } catch (IOException e) {
            e.getMessage();
        }

        long lastSeenMs = loaded.getLong("newsLastSeen", 0);
        newsLastSeen = (lastSeenMs != 0) ? new Date(lastSeenMs) : new Date();

        long lastFormDisplyedMs = loaded.getLong("consentFormLastDisplayed", 0);
        // Zero marks "never displayed" and maps to null; save writes 0 for null, so the null
        // survives a round trip.
        consentFormLastDisplayed = (lastFormDisplyedMs !=0)? new Date(lastFormDisplyedMs) : null;

        String joinedIds = loaded.getString("newsSeenIds_commaseparated", "");
        newsSeenIds = new HashSet();
        newsSeenIds.addAll(Arrays.asList(joinedIds.split(",")));

        consentGiven = loaded.getBoolean("consentGiven", false);

        if (loaded.contains("lastLocationInRange.lon")) {
            // Stored as floats, so coordinates keep only about seven significant digits.
            lastLocationInRange = new LonLatPoint(loaded.getFloat("lastLocationInRange.lon", 0), loaded.getFloat("lastLocationInRange.lat", 0));
        }
    }

    /**
     * Writes back every preference key that load reads, under the same names; apply makes the
     * values visible in memory at once and commits them to disk asynchronously.
     */
    public void save(Context context) {

        // Skipped when null, for example after applyWidgetConfig clears the forecast, so the
        // previously saved forecast stays on disk.
        if (forecastData != null) {
            forecastData.save(context);
        }
        // dataStore is set only by load, so save needs a prior load.
        dataStore.save(context);

        SharedPreferences.Editor editor = context.getSharedPreferences("appstate", Context.MODE_PRIVATE).edit();
        editor.putInt("forecastIndex", forecastIndex);
        editor.putBoolean("databaseReady", databaseReady);

        String joinedHints = TextUtils.join(",", chartHintsShown);
        editor.putString("chartHintsDisplayed", joinedHints);

        editor.putBoolean("surroundingPrecipitationMax", surroundingPrecipitationMax);
        editor.putBoolean("surroundingPrecipitationAvg", surroundingPrecipitationAvg);
        editor.putString("unitWindSpeed", unitWindSpeed);

        editor.putBoolean("invalidateViews", invalidateViews);

        editor.putLong("newsLastSeen", newsLastSeen != null ? newsLastSeen.getTime() : 0);

        // When the set is null, the key is left untouched rather than cleared; otherwise the ids
        // are joined with commas to match the split in load.
        if (newsSeenIds != null) {
            StringBuilder joinedIds = new StringBuilder();
            for (Object id: newsSeenIds) {
                if (joinedIds.length() > 0) {
                    joinedIds.append(",");
                }
                joinedIds.append(id);
            }
            editor.putString("newsSeenIds_commaseparated", joinedIds.toString());
        }

        // When null, coordinates stored earlier stay in storage and load restores them.
        if (lastLocationInRange != null) {
            editor.putFloat("lastLocationInRange.lon", (float) lastLocationInRange.getLon());
            editor.putFloat("lastLocationInRange.lat", (float) lastLocationInRange.getLat());
        }

        editor.putLong("consentFormLastDisplayed", consentFormLastDisplayed != null ? consentFormLastDisplayed.getTime() : 0);

        editor.putBoolean("consentGiven", consentGiven);
        editor.apply();
    }
}
