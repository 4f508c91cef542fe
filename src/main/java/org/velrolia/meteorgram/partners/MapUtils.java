package org.velrolia.meteorgram.partners;

import java.util.AbstractMap;
import java.util.Map;

import org.velrolia.meteorgram.MapCompat;

public abstract class MapUtils {
    /**
     * Builds a map with one entry through MapCompat. Key and value are passed as given.
     */
    public static Map singletonMap(Object key, Object value) {
        return MapCompat.ofEntries(new Map.Entry[]{new AbstractMap.SimpleEntry(key, value)});
    }
}
