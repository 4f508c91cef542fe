package org.velrolia.meteorgram.partners;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapUtils {
    /**
     * Builds a map with one entry through Map.ofEntries, which refuses a null key or value.
     */
    public static Map singletonMap(Object key, Object value) {
        return Map.ofEntries(new Map.Entry[]{new AbstractMap.SimpleEntry(key, value)});
    }
}
