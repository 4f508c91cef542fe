/*
 * Reads a semicolon-separated table that maps numeric place ids to a daily start and end hour,
 * kept in a TreeMap ordered by id; HourRange.DEFAULT gives 6 to 18.
 */
package org.velrolia.meteorgram.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

public class HourRangeLoader {
    public static class HourRange {
        private int startHour;
        private int endHour;
        static HourRange DEFAULT;

        static {
            DEFAULT = new HourRange();
            DEFAULT.startHour = 6;
            DEFAULT.endHour = 18;
        }
    }
    private Map table;
    public void load(InputStream inputStream) throws IOException {
        // Each call replaces the previous table.
        this.table = new TreeMap<>();
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        reader.readLine(); //discard column names line

        while((line = reader.readLine()) != null) {
            // A line "1234;06:45;19:10" gives id 1234 with start 6 and end 19; minutes are
            // dropped.
            String[] parts = line.split(";");
            if(parts.length != 3) continue; //crash would be better...
            // A non-numeric field throws NumberFormatException and a time without ':' makes
            // substring throw, either of which ends the load; a repeated id keeps the later line.
            Integer city_od_id = Integer.valueOf(parts[0]);
            HourRange hourRange = new HourRange();
            hourRange.startHour = Integer.valueOf(parts[1].substring(0, parts[1].indexOf(':')));
            hourRange.endHour = Integer.valueOf(parts[2].substring(0, parts[2].indexOf(':')));
            table.put(city_od_id, hourRange);
        }
    }
}
