/*
 * Picks objects at random in proportion to their weights by storing running totals as TreeMap
 * keys.
 */
package org.velrolia.meteorgram.loader;

import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class WeightedRandom {
    private final Random random;
    private final NavigableMap cumulativeWeights;
    private double totalWeight;

    public WeightedRandom() {
        this(new Random());
    }

    public WeightedRandom(Random random) {
        totalWeight = 0;
        cumulativeWeights = new TreeMap();
        this.random = random;
    }

    /**
     * Weights of zero or less are skipped; a positive weight adds a key at the new total, e.g. A 2
     * then B 3 gives keys 2→A and 5→B.
     */
    public WeightedRandom add(Object o, double weight) {
        if (weight <= 0) return this;
        totalWeight += weight;
        cumulativeWeights.put(totalWeight, o);
        return this;
    }

    public void clear() {
        totalWeight = 0;
        cumulativeWeights.clear();
    }

    public WeightedRandom addAll(Map map) {
        for (Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
            add(entry.getKey(), (Double) entry.getValue());
        }
        return this;
    }

    public Object next() {
        double value = random.nextDouble() * totalWeight;
        // higherEntry takes the first total strictly above the draw, so A wins draws in [0, 2) and
        // B in [2, 5); with no entries it returns null.
        Map.Entry entry = cumulativeWeights.higherEntry(value);
        return entry != null ? entry.getValue() : null;
    }
}
