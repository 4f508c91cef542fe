/*
 * Copies an array into an unmodifiable set, throwing NullPointerException on a null element and
 * IllegalArgumentException on a repeat, e.g. {a, b, a} fails at the second a.
 */
package org.velrolia.meteorgram.partners;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class SetUtils {

    public static Set toUniqueSet(Object[] array) {
        Set set = new HashSet(array.length);
        for (Object element : array) {
            Objects.requireNonNull(element);
            if (!set.add(element)) throw new IllegalArgumentException("duplicate element: " + element);
        }
        return Collections.unmodifiableSet(set);
    }
}
