package org.velrolia.meteorgram;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapUtils {

    /**
     * Builds a two-entry map. Duplicate-key handling is left to Map.ofEntries.
     */
    public static Map mapOfPairs(Object key1, Object val1, Object key2, Object val2) {
        return Map.ofEntries(new Map.Entry[]{
                new AbstractMap.SimpleEntry(key1, val1),
                new AbstractMap.SimpleEntry(key2, val2)
                });
    }
}
