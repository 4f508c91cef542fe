/*
 * Keeps one weather forecast as a float array per meteogram parameter, along with rain-intensity
 * thresholds, weather icon names and fetch and forecast times. A forecast arrives from a
 * ForecastDataTO server response or from the "forecast" SharedPreferences file, which stores it as
 * flat keys such as "forecast.<param>.<index>" plus a ".size" key. Both load paths, save() and
 * outside callers go through normalizeJsonState(). That method turns the parameter map into an
 * unmodifiable EnumMap of float arrays, clamps POSITIVE parameters at zero and rebuilds the
 * per-parameter min/max maps. The min/max maps hold no entries until it has run.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.velrolia.meteorgram.common.ForecastDataTO;
import org.velrolia.meteorgram.common.MeteogramParameter;

public class ForecastData {
    public static final String PREF_FORECAST = "forecast";
    private static String getForecastTimeKey() {
        return "forecast.forecastTime";
    }

    private static String getParameterKey(MeteogramParameter param){
        return "forecast." + param;
    }

    /**
     * Key for one array element, for example index 3 gives "forecast.<param>.3".
     */
    private static String getParameterValue(MeteogramParameter param, int index){
        return getParameterKey(param) + "." + index;
    }

    private static String getParameterValuesSizeKey(MeteogramParameter param){
        return getParameterKey(param) + ".size";
    }

    private static String getForecastFetchTimeKey() {
        return "forecast.forecastFetchTime";
    }

    private static String getForecastLengthKey() {
        return "forecast.forecastLength";
    }

    private static String getWeatherIconsKey(int index) {
        return "forecast.weatherIcons." + index;
    }

    private static String getWeatherIconsSizeKey() {
        return "forecast.weatherIcons.size";
    }

    private static String getRainIntensityKey(int index) {
        return "forecast.rainIntensity." + index;
    }

    private static String getMinSnowRatioToShowFlakesKey() {
        return "forecast.minSnowRatioToShowFlakes";
    }

    private Date forecastTime;
    private Date fetchTime;
    private Map<MeteogramParameter, float[]> parameterValues;
    /**
     * Number of forecast steps as reported by the source; 0 when absent from preferences.
     */
    private int forecastLength = 0;
    private String[] weatherIconNames;
    /**
     * Volume thresholds tested by getRainIntensity from the fifth down to the first.
     */
    private float rainIntensity1, rainIntensity2, rainIntensity3, rainIntensity4, rainIntensity5;
    private float minSnowFractionToShowFlakes;
    /**
     * Per-parameter extremes rebuilt by initMinMaxValues on every normalizeJsonState call.
     */
    private Map<MeteogramParameter, Float> min;
    private Map<MeteogramParameter, Float> max;

    private void init() {
        normalizeJsonState();
    }

    /**
     * Scans each array once: [3, -1, 2] yields min -1 and max 3. A null or empty array keeps the
     * sentinels, so min is Float.MAX_VALUE and max is -Float.MAX_VALUE.
     */
    private void initMinMaxValues() {
        min = new HashMap<>();
        max = new HashMap<>();
        for (Map.Entry<MeteogramParameter, float[]> val : parameterValues.entrySet()) {
            float minVal = Float.MAX_VALUE;
            float maxVal = -Float.MAX_VALUE;
            if (val.getValue() != null) {
                for (float v : val.getValue()) {
                    if (v < minVal) {
                        minVal = v;
                    }
                    if (v > maxVal) {
                        maxVal = v;
                    }
                }
            }
            min.put(val.getKey(), minVal);
            max.put(val.getKey(), maxVal);
        }
    }

    /**
     * Returns null when no forecast time was stored, which covers a file that was never saved.
     * Otherwise it rebuilds each field from its key and then normalizes.
     */
    public static ForecastData loadFromSharedPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FORECAST, Context.MODE_PRIVATE);
        long forecastTime = prefs.getLong(getForecastTimeKey(), 0);
        if (forecastTime == 0) {
            return null;
        }
        ForecastData result = new ForecastData();
        Date date = new Date(forecastTime);
        Map<MeteogramParameter, float[]> params = new HashMap<>();
        for (MeteogramParameter param : MeteogramParameter.values()) {
            int size = prefs.getInt(getParameterValuesSizeKey(param), 0);
            // A missing or zero size leaves the parameter out, so has() is false for it.
            if (size == 0) {
                continue;
            }
            float[] paramValues = new float[size];
            for (int i = 0; i < size; i++) {
                // An element key missing inside the stored size reads as 0.
                paramValues[i] = prefs.getFloat(getParameterValue(param, i), 0);
            }
            params.put(param, paramValues);
        }
        result.forecastTime = date;
        long fetchTime = prefs.getLong(getForecastFetchTimeKey(), 0);
        // A stored 0, written by save() for a null fetch time, leaves fetchTime null, so
        // isOlderThan reports the forecast as old.
        if (fetchTime > 0) {
            result.fetchTime = new Date(fetchTime);
        }
        result.forecastLength = prefs.getInt(getForecastLengthKey(), 0);
        result.parameterValues = Collections.unmodifiableMap(params);
        // A missing size key gives an empty array rather than null; a missing entry inside the
        // size reads as null.
        result.weatherIconNames = new String[prefs.getInt(getWeatherIconsSizeKey(), 0)];
        for (int i = 0; i < result.weatherIconNames.length; i++) {
            result.weatherIconNames[i] = prefs.getString(getWeatherIconsKey(i), null);
        }
        // Rain thresholds and the snow fraction fall back to the transfer object's defaults when
        // their keys are absent.
        ForecastDataTO defaultData = new ForecastDataTO();
        defaultData.setDefaultValues();
        result.rainIntensity1 = prefs.getFloat(getRainIntensityKey(1), defaultData.rainIntensity1);
        result.rainIntensity2 = prefs.getFloat(getRainIntensityKey(2), defaultData.rainIntensity2);
        result.rainIntensity3 = prefs.getFloat(getRainIntensityKey(3), defaultData.rainIntensity3);
        result.rainIntensity4 = prefs.getFloat(getRainIntensityKey(4), defaultData.rainIntensity4);
        result.rainIntensity5 = prefs.getFloat(getRainIntensityKey(5), defaultData.rainIntensity5);
        result.minSnowFractionToShowFlakes = prefs.getFloat(getMinSnowRatioToShowFlakesKey(), defaultData.minSnowFractionToShowFlakes);
        result.init();
        return result;
    }

    /**
     * The result takes the response's array and icon references as they are, and its fetch time is
     * the moment of this call.
     */
    public static ForecastData loadFromServerResponse(ForecastDataTO resp) {
        if (resp == null) {
            return null;
        }
        resp.normalizeJsonState();
        ForecastData result = new ForecastData();
        result.forecastTime = resp.forecastTimeIso;
        result.forecastLength = resp.forecastLength;
        result.parameterValues = resp.parameterValues;
        result.weatherIconNames = resp.weatherIconNames;
        result.rainIntensity1 = resp.rainIntensity1;
        result.rainIntensity2 = resp.rainIntensity2;
        result.rainIntensity3 = resp.rainIntensity3;
        result.rainIntensity4 = resp.rainIntensity4;
        result.rainIntensity5 = resp.rainIntensity5;
        result.minSnowFractionToShowFlakes = resp.minSnowFractionToShowFlakes;
        result.fetchTime = new Date();
        result.init();
        return result;
    }

    /**
     * Keys can arrive as Strings when the map was filled by JSON deserialization, because generics
     * are erased at runtime. valueOf throws IllegalArgumentException for a name that is not a
     * constant.
     */
    private static MeteogramParameter normalizeParameterKey(Object key) {
        if (key instanceof MeteogramParameter) {
            return (MeteogramParameter) key;
        } else if (key instanceof String) {
            return MeteogramParameter.valueOf((String) key);
        }
        throw new IllegalStateException("Unexpected parameter key type: " + key);
    }

    /**
     * A null value stays null, so its key remains and has() is true for it. A List of Numbers such
     * as [1, 2.5] becomes {1f, 2.5f}, and an existing float[] is returned as the same instance.
     */
    private static float[] normalizeParameterValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof float[]) {
            return (float[]) value;
        }
        if (value instanceof List) {
            List list = (List) value;
            float[] values = new float[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Object val = list.get(i);
                if (!(val instanceof Number)) {
                    throw new IllegalStateException("Unexpected parameter value item type: " + val);
                }
                values[i] = ((Number) val).floatValue();
            }
            return values;
        }
        throw new IllegalStateException("Unexpected parameter value type: " + value.getClass().getName());
    }

    /**
     * A null map gives an empty EnumMap, so the result never holds a null key and iterates in enum
     * declaration order.
     */
    public static Map<MeteogramParameter, float[]> normalizeParameterValues(Map<MeteogramParameter, float[]> values) {
        Map<MeteogramParameter, float[]> result = new EnumMap<MeteogramParameter, float[]>(MeteogramParameter.class);
        if (values == null) {
            return result;
        }
        for (Map.Entry<MeteogramParameter, float[]> entry : values.entrySet()) {
            result.put(normalizeParameterKey(entry.getKey()), normalizeParameterValue(entry.getValue()));
        }
        return result;
    }

    /**
     * Float arrays are reused rather than copied, so the clamp below writes into the arrays the
     * caller passed in: for a POSITIVE parameter -0.2 becomes 0.
     */
    public void normalizeJsonState() {
        parameterValues = Collections.unmodifiableMap(normalizeParameterValues(parameterValues));
        for (MeteogramParameter param : MeteogramParameter.POSITIVE) {
            float[] v = parameterValues.get(param);
            if (v != null) {
                for (int i = 0; i < v.length; i++) {
                    v[i] = Math.max((float) 0, v[i]);
                }
            }
        }
        initMinMaxValues();
    }

    /**
     * Normalizes before writing, so the stored arrays are already clamped. forecastTime must be
     * non-null, because its getTime() is called unconditionally.
     */
    public void save(Context context) {
        normalizeJsonState();
        SharedPreferences prefs = context.getSharedPreferences(PREF_FORECAST, Context.MODE_PRIVATE);
        // Cleared first, so no parameter now null and no icon past the new count comes back from an older forecast.
        SharedPreferences.Editor editor = prefs.edit().clear();
        editor.putLong(getForecastTimeKey(), forecastTime.getTime());
        editor.putLong(getForecastFetchTimeKey(), fetchTime != null ? fetchTime.getTime() : 0);
        editor.putInt(getForecastLengthKey(), forecastLength);

        // Null arrays write no size key, so a later load reads size 0 and leaves them out.
        for (Map.Entry<MeteogramParameter, float[]> param : parameterValues.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            int size = param.getValue().length;
            editor.putInt(getParameterValuesSizeKey(param.getKey()), size);
            for (int i = 0; i < param.getValue().length; i++) {
                editor.putFloat(getParameterValue(param.getKey(), i), param.getValue()[i]);
            }
        }

        // A null or empty icon array writes no size key, which a later load reads back as an empty
        // array.
        if (weatherIconNames != null && weatherIconNames.length > 0) {
            editor.putInt(getWeatherIconsSizeKey(), weatherIconNames.length);
            for (int i = 0; i < weatherIconNames.length; i++) {
                editor.putString(getWeatherIconsKey(i), weatherIconNames[i]);
            }
        }

        editor.putFloat(getRainIntensityKey(1), rainIntensity1);
        editor.putFloat(getRainIntensityKey(2), rainIntensity2);
        editor.putFloat(getRainIntensityKey(3), rainIntensity3);
        editor.putFloat(getRainIntensityKey(4), rainIntensity4);
        editor.putFloat(getRainIntensityKey(5), rainIntensity5);

        editor.putFloat(getMinSnowRatioToShowFlakesKey(), minSnowFractionToShowFlakes);
        // commit() writes synchronously and blocks the calling thread until the file is stored.
        editor.commit();
    }

    public Date getFetchTime() {
        return fetchTime;
    }

    public int getForecastLength() {
        return forecastLength;
    }

    public Date getForecastTime() {
        return forecastTime;
    }

    /**
     * The width argument is used as the array index. It returns null when the parameter is absent
     * or its array is null, or when the index is past the end: an array of length 3 with width 3
     * gives null.
     */
    public Float getParamValue(int width, MeteogramParameter param) {
        float[] paramValues = parameterValues.get(param);
        if (paramValues != null && paramValues.length > width) {
            return paramValues[width];
        } else {
            return null;
        }
    }

    public Map<MeteogramParameter, float[]> getParameterValues() {
        return parameterValues;
    }

    /**
     * Comparisons are strict, so a volume equal to a threshold falls to the level below. With
     * thresholds 0.1, 0.5, 1, 2 and 5, a volume of 1.5 exceeds 1 but not 2 and returns 3; 0.1
     * itself returns 0.
     */
    public int getRainIntensity(float rainVolume) {
        if (rainVolume > rainIntensity5) {
            return 5;
        } else if (rainVolume > rainIntensity4) {
            return 4;
        } else if (rainVolume > rainIntensity3) {
            return 3;
        } else if (rainVolume > rainIntensity2) {
            return 2;
        } else if (rainVolume > rainIntensity1) {
            return 1;
        } else {
            return 0;
        }
    }

    public String[] getWeatherIconNames() {
        return weatherIconNames;
    }

    /**
     * True whenever the key is present, even if its array is null.
     */
    public boolean has(MeteogramParameter param) {
        return parameterValues.containsKey(param);
    }

    /**
     * An empty group returns true.
     */
    public boolean hasAllParamsInGroup(ParameterGroup group) {
        for (MeteogramParameter param : (Set<MeteogramParameter>) group.getParameters()) {
            if (!has(param)) {
                return false;
            }
        }
        return true;
    }

    public boolean isOld() {
        return isOlderThan(2);
    }

    /**
     * A null fetch time, or one later than now, counts as old. Otherwise the forecast is old once
     * the fetch time plus the given hours lies before now: fetched at 10:00 with 2 hours, it is
     * old after 12:00.
     */
    public boolean isOlderThan(int hours) {
        if (fetchTime == null) {
            return true;
        }
        Calendar fetchCal = Calendar.getInstance();
        fetchCal.setTime(fetchTime);
        if (fetchCal.after(Calendar.getInstance())) {
            return true;
        }
        fetchCal.add(Calendar.HOUR_OF_DAY, hours);
        return fetchCal.before(Calendar.getInstance());
    }

    /**
     * Only parameters in the map have an entry; for others the null lookup fails on unboxing with
     * NullPointerException, so check has() first.
     */
    public float max(MeteogramParameter param) {
        return max.get(param);
    }

    public float min(MeteogramParameter param) {
        return min.get(param);
    }

    /**
     * With snow 1 and totalRain 4 the fraction is 0.25, compared strictly against the threshold.
     * Under float division a zero totalRain gives Infinity, which is true, for positive snow and
     * NaN, which is false, for zero snow.
     */
    public boolean showFlakes(float totalRain, float snow) {
        return snow / totalRain > minSnowFractionToShowFlakes;
    }
}
