/*
 * Holds the user's app settings (which parameter groups appear in the chart and in the detail
 * view, the chosen location, the saved preset locations and the help flag) and persists them in
 * the private "configuration" preferences file. load builds a fresh instance from stored keys and
 * fills in default parameter sets when a stored set is empty. save writes every field back under
 * the same keys. Callers change the public fields or use the preset helpers between a load and a
 * save.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class AppSettings {
    public Set<ParameterGroup> chartParameters = EnumSet.noneOf(ParameterGroup.class);
    public Set<ParameterGroup> detailParameters = EnumSet.noneOf(ParameterGroup.class);
    public UserLocation userLocation;
    public List<UserLocation> presetLocations;
    public boolean actualUserLocation;
    public boolean showHelp;

    /**
     * Splits the stored comma-joined text and maps each piece to a ParameterGroup by enum name.
     * Unknown or misspelled entries are skipped, and an absent key yields an empty set. Duplicates
     * collapse because the result is an EnumSet.
     */
    private static Set<ParameterGroup> readParameterSet(SharedPreferences prefs, String key) {
        String[] paramIds = TextUtils.split(prefs.getString(key, ""), ",");
        Set<ParameterGroup> params = EnumSet.noneOf(ParameterGroup.class);
        if (paramIds.length > 0) {
            for (String paramId : paramIds) {
                try {
                    params.add(ParameterGroup.valueOf(paramId));
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
        }
        return params;
    }

    private void resetChartParameters() {
        chartParameters = EnumSet.of(ParameterGroup.TEMPERATURE, ParameterGroup.PRECIPITATION, ParameterGroup.CLOUD_TOTAL, ParameterGroup.WIND_DIRECTION);
    }

    private void resetDetailParameters() {
        detailParameters = EnumSet.of(ParameterGroup.TEMPERATURE, ParameterGroup.PRECIPITATION, ParameterGroup.CLOUD_TOTAL, ParameterGroup.WIND_SPEED);
    }

    public static AppSettings load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
        AppSettings result = new AppSettings();
        // An empty set, whether saved that way or never saved, is replaced by the defaults. So a
        // user can never end up with no chart parameters after a restart.
        result.chartParameters = readParameterSet(prefs, "parametersChart");
        if (result.chartParameters.isEmpty()) {
            result.resetChartParameters();
        }
        result.detailParameters = readParameterSet(prefs, "parametersDetail");
        if (result.detailParameters.isEmpty()) {
            result.resetDetailParameters();
        }
        result.userLocation = UserLocation.loadFromPreferences("userLocation", prefs);
        result.actualUserLocation = prefs.getBoolean("actualUserLocation", true);

        // The stored count decides how many indexed entries are read. Entries left under higher
        // indices by an earlier, longer list are ignored.
        int presetLocationSize = prefs.getInt("presetLocationSize", 0);
        result.presetLocations = new ArrayList<>();
        for (int i = 0; i < presetLocationSize; i++) {
            result.presetLocations.add(UserLocation.loadFromPreferences("presetLocation" + i, prefs));
        }

        result.showHelp = prefs.getBoolean("showHelp", true);
        return result;
    }

    /**
     * Rejects a location whose grid point matches one already stored, then keeps the list sorted,
     * which relies on UserLocation's natural ordering. It expects presetLocations to be non-null,
     * as load guarantees.
     */
    public void addPresetLocation(UserLocation location) {
        for (UserLocation l : presetLocations) {
            if (l.getGridPoint().equals(location.getGridPoint())) {
                return;
            }
        }
        presetLocations.add(location);
        Collections.sort(presetLocations);
    }

    public void removePresetLocation(UserLocation location) {
        // Removal goes by UserLocation equality, not by grid point as addPresetLocation does.
        presetLocations.remove(location);
    }

    public void save(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
        SharedPreferences.Editor toPrefs = prefs.edit();
        // The enum names are written comma-joined in the form readParameterSet parses back.
        toPrefs.putString("parametersChart", TextUtils.join(",", chartParameters));
        toPrefs.putString("parametersDetail", TextUtils.join(",", detailParameters));
        if (userLocation != null) {
            userLocation.save("userLocation", toPrefs);
        }
        toPrefs.putBoolean("actualUserLocation", actualUserLocation);
        if (presetLocations != null) {
            // The count is written together with the entries so that load reads exactly this many
            // indices.
            toPrefs.putInt("presetLocationSize", presetLocations.size());
            for (int i = 0; i < presetLocations.size(); i++) {
                presetLocations.get(i).save("presetLocation" + i, toPrefs);
            }
        }
        toPrefs.putBoolean("showHelp", showHelp);
        // commit writes synchronously, so the settings are on disk when save returns.
        toPrefs.commit();
    }

    public void setUserLocation(UserLocation location) {
        // Keeps actualUserLocation in step with the location's own flag. A null location throws
        // here.
        this.userLocation = location;
        this.actualUserLocation = location.isActualPosition();
    }
}
