/*
 * Loads a per-day table of sunrise and sunset hours from a semicolon-separated stream, and answers
 * whether a given time falls in daylight. init must be called before isDay.
 */
package org.velrolia.meteorgram.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class SunSetTimeTable {

    public static class SunInfo {
        static SunInfo DEFAULT = null;

        static {
            DEFAULT = new SunInfo();
            DEFAULT.sunriseHour = 6;
            DEFAULT.sunsetHour = 18;
        }

        private int sunriseHour;
        private int sunsetHour;

        public int getSunriseHour() {
            return sunriseHour;
        }

        public int getSunsetHour() {
            return sunsetHour;
        }
    }

    private Map<Integer, SunInfo> sunInfoMap;

    public void init(InputStream is) throws IOException {
        sunInfoMap = new TreeMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        // ignore header
        String line = in.readLine();
        while ((line = in.readLine()) != null) {
            // A line such as 45;07:12;17:03 stores day 45 with sunrise hour 7 and sunset hour 17;
            // the minutes are dropped.
            String[] arr = line.split(";");
            // Lines without exactly three fields are skipped, but a time field without a colon, or
            // a field that is not a number, throws.
            if (arr.length != 3) {
                continue;
            }
            Integer day = Integer.valueOf(arr[0]);
            SunInfo sunInfo = new SunInfo();
            int iS = arr[1].indexOf(':');
            sunInfo.sunriseHour = Integer.valueOf(arr[1].substring(0, iS));
            iS = arr[2].indexOf(':');
            sunInfo.sunsetHour = Integer.valueOf(arr[2].substring(0, iS));
            sunInfoMap.put(day, sunInfo);
        }
    }

    public boolean isDay(Date p_date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(p_date);
        // Uses the default time zone of Calendar.getInstance.
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int timeHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Days absent from the table fall back to hours 6 and 18.
        SunInfo sunInfo = sunInfoMap.get(dayOfYear);
        if (sunInfo == null) {
            sunInfo = SunInfo.DEFAULT;
        }

        // Both ends are inclusive by hour: with a sunset hour of 18, 18:59 still counts as day.
        return timeHour >= sunInfo.sunriseHour && timeHour <= sunInfo.sunsetHour;
    }

}
