/*
 * Holds the user's chosen chart and detail parameter groups, the current and preset locations, and
 * the help flag. These are saved to the private SharedPreferences file "configuration" under flat
 * keys. Parameter sets are stored as comma-joined names, and preset locations as indexed entries
 * plus a count. Loading applies defaults for missing or empty values.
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

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class UserConfiguration {

	private static MLogger logger = MLog.getInstance(UserConfiguration.class);

	public static final String PREF_CONFIGURATION = "configuration";

	/**
	 * Parameters shown on chart and labels.
	 */
	public Set<ParameterGroup> parametersChart = EnumSet.noneOf(ParameterGroup.class);

	/**
	 * Parameters shown in table-like view in forecast detail activity.
	 */
	public Set<ParameterGroup> parametersDetail = EnumSet.noneOf(ParameterGroup.class);

	public UserLocation userLocation;

	/**
	 * true if {@link #userLocation} is related with actual position of user
	 */
	public boolean actualUserLocation;

	public List<UserLocation> presetLocations;

	public boolean showHelp;

	public void save(Context context) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREF_CONFIGURATION, Context.MODE_PRIVATE).edit();
		// Stored as names joined by commas; loadParameters reads them back with valueOf.
		prefs.putString("parametersChart", TextUtils.join(",", this.parametersChart));
		prefs.putString("parametersDetail", TextUtils.join(",", this.parametersDetail));

		// With no location, nothing is written, so any earlier "userLocation" entries stay in the
		// file.
		if (this.userLocation != null) {
			this.userLocation.save("userLocation", prefs);
		}

		prefs.putBoolean("actualUserLocation", actualUserLocation);

		if (presetLocations != null) {
			// The count limits how many indexed entries load reads, so leftovers from a longer
			// earlier list are ignored.
			prefs.putInt("presetLocationSize", presetLocations.size());
			for (int i = 0; i < presetLocations.size(); i++) {
				presetLocations.get(i).save("presetLocation" + i, prefs);
			}
		}

		prefs.putBoolean("showHelp", showHelp);

		// commit writes synchronously before returning.
		prefs.commit();
	}

	public static UserConfiguration loadFromSharedPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_CONFIGURATION, Context.MODE_PRIVATE);

		UserConfiguration userConfiguration = new UserConfiguration();

		userConfiguration.parametersChart = loadParameters(prefs, "parametersChart");
		// An empty set can mean no saved key or only unknown names; both fall back to the
		// defaults.
		if (userConfiguration.parametersChart.isEmpty()) {
			userConfiguration.setDefaultParametersChart();
		}

		userConfiguration.parametersDetail = loadParameters(prefs, "parametersDetail");
		if (userConfiguration.parametersDetail.isEmpty()) {
			userConfiguration.setDefaultParametersDetail();
		}

		userConfiguration.userLocation = UserLocation.loadFromPreferences("userLocation", prefs);
		// Missing keys default to true, here and for showHelp.
		userConfiguration.actualUserLocation = prefs.getBoolean("actualUserLocation", true);

		int presetLocationSize = prefs.getInt("presetLocationSize", 0);
		// Always non-null after loading, which addPresetLocation and removePresetLocation rely on.
		userConfiguration.presetLocations = new ArrayList<UserLocation>();
		for (int i = 0; i < presetLocationSize; i++) {
			userConfiguration.presetLocations.add(UserLocation.loadFromPreferences("presetLocation" + i, prefs));
		}

		userConfiguration.showHelp = prefs.getBoolean("showHelp", true);

		return userConfiguration;
	}

	public boolean isParamChart(ParameterGroup param) {
		return this.parametersChart.contains(param);
	}

	public boolean isParamDetail(ParameterGroup param) {
		return this.parametersDetail.contains(param);
	}

	private static Set<ParameterGroup> loadParameters(SharedPreferences prefs, String pref) {
		// An empty or missing string gives an empty array, which yields an empty set.
		String[] strings = TextUtils.split(prefs.getString(pref, ""), ",");

		Set<ParameterGroup> parameters = EnumSet.noneOf(ParameterGroup.class);

		if (strings.length > 0) {
			for (String string : strings) {
				try {
					parameters.add(ParameterGroup.valueOf(string));
				} catch (IllegalArgumentException ignore) {
					// Unknown names are logged and skipped, so one stale entry does not fail the
					// whole load.
					logger.error("Unknown ParameterGroup value: " + string + ", ignoring");
				}
			}
		}

		return parameters;
	}

	/**
	 * Add preset location if it does not exist
	 * 
	 * @param userLocation
	 */
	public void addPresetLocation(UserLocation userLocation) {
		for (UserLocation presetLocation : presetLocations) {
			// Duplicates are judged by grid point, not by UserLocation equality.
			if (presetLocation.getGridPoint().equals(userLocation.getGridPoint())) {
				return;
			}
		}

		presetLocations.add(userLocation);
		// The list is kept sorted by UserLocation's natural order after each insert.
		Collections.sort(presetLocations);
	}

	public void removePresetLocation(UserLocation userLocation) {
		// Removal goes by equals and does nothing if no element matches.
		presetLocations.remove(userLocation);
	}

	public void setUserLocation(UserLocation userLocation) {
		this.userLocation = userLocation;
		// The flag mirrors the new location; a null argument throws NullPointerException.
		this.actualUserLocation = userLocation.isActualPosition();
	}
	
	private void setDefaultParametersChart() {
		this.parametersChart = EnumSet.of(ParameterGroup.TEMPERATURE, ParameterGroup.PRECIPITATION,
				ParameterGroup.CLOUD_TOTAL, ParameterGroup.WIND_DIRECTION);
	}
	
	private void setDefaultParametersDetail() {
		this.parametersDetail = EnumSet.of(ParameterGroup.TEMPERATURE, ParameterGroup.PRECIPITATION,
		ParameterGroup.CLOUD_TOTAL, ParameterGroup.WIND_SPEED);
	}
}
