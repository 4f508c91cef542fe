/*
 * Maps precipitation and cloud values to an icon name and to an intensity level. A sample counts
 * as snow when the second precipitation value is more than 80 percent of the first.
 */
package org.velrolia.meteorgram.common;

public class DefaultWeatherRules implements WeatherRules {
    @Override
    public String getWeatherIconName(float[] prcp1, float[] prcp2, float[] clouds, int indexFrom, int indexTo, boolean day) {
        float prcpAvg = 0;
        float snow = 0;
        float cloud = 0;
        // Takes the maximum, not the mean, of each series over the inclusive range indexFrom to
        // indexTo.
        for (int i = indexFrom; i <= indexTo; ++i) {
            if (prcp1[i] > prcpAvg) {
                prcpAvg = prcp1[i];
            }
            if (prcp2[i] > snow) {
                snow = prcp2[i];
            }
            if (clouds[i] > cloud) {
                cloud = clouds[i];
            }
        }
        int cloudClass = 0;
        // Above 0.9 the sky counts as overcast, which drops the day or night part of the name.
        if (cloud > 0.9) {
            cloudClass = 2;
        } else if (cloud > 0.3) {
            cloudClass = 1;
        }
        boolean isSnow = isPrecipitationIntensitySnow(prcpAvg, snow);
        float pAvg = isSnow ? snow : prcpAvg;
        int pClass = 0;
        if (pAvg > 10) {
            pClass = 3;
        } else if (pAvg > 1) {
            pClass = 2;
        } else if (pAvg > 0.2) {
            pClass = 1;
        }

        String icon = "wi";
        if (cloudClass < 2) {
            icon += "_" + (day ? "day" : "night");
        }
        if (cloudClass > 0) {
            icon += "_cloud";
        }
        if (pClass > 0) {
            icon += "_" + (isSnow ? "snow" : "rain");
            // Strength suffixes are added only when overcast. Cloud 0.95 with rain 3 gives
            // wi_cloud_rain_medium, while cloud 0.5 with rain 0.5 by day gives wi_day_cloud_rain.
            if (cloudClass == 2) {
                if (pClass == 1) {
                    icon += "_light";
                } else if (pClass == 2) {
                    icon += "_medium";
                } else if (pClass == 3) {
                    icon += "_heavy";
                }
            }
        }
        return icon;
    }

    @Override
    public int getPrecipitationIntensity(float p1, float p2) {
        p1 = isPrecipitationIntensitySnow(p1, p2) ? p2 : p1;

        // Six levels from 0 to 5: a value of 6 maps to 3, and exactly 10 maps to 4.
        if (p1 > 10) {
            return 5;
        }
        if (p1 > 8) {
            return 4;
        }
        if (p1 > 5) {
            return 3;
        }
        if (p1 > 1) {
            return 2;
        }
        if (p1 > 0.2) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean isPrecipitationIntensitySnow(float p1, float p2) {
        // Float division: a p1 of 0 with a positive p2 gives infinity, so the result is snow; both
        // 0 give NaN, so the result is not snow.
        return p2 / p1 > 0.8;
    }
}
