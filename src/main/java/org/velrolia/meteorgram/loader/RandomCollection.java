/*
 * Picks elements at random with a chance proportional to their weights, storing running weight
 * totals as the keys of a sorted map.
 */
package org.velrolia.meteorgram.loader;

import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

public class RandomCollection<E> {

	private final NavigableMap<Double, E> map = new TreeMap<>();

	private final Random random;

	private double total = 0;

	public RandomCollection(Random random) {
		this.random = random;
	}

	public RandomCollection() {
		this(new Random());
	}

	public RandomCollection<E> add(E result, double weight) {
		if (weight <= 0) return this;
		total += weight;
		map.put(total, result);
		return this;
	}

	public RandomCollection<E> fill(Map<E, Double> elements) {
		for (Map.Entry<E, Double> entry : elements.entrySet()) {
			this.add(entry.getKey(), entry.getValue());
		}
		return this;
	}

	/**
	 * With A weighted 2 and B weighted 1 the keys are 2 and 3, so a draw below 2 gives A and a
	 * draw from 2 up to 3 gives B. An empty collection returns null.
	 */
	public E next() {
		double value = random.nextDouble() * total;
		Map.Entry<Double, E> selected = map.higherEntry(value);
		return selected != null ? selected.getValue() : null;
	}

	public void clear() {
		total = 0;
		map.clear();
	}
}
