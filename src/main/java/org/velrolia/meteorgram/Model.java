package org.velrolia.meteorgram;

/**
 * Mutable single-value holder with no synchronization; the typed form of ValueHolder.
 */
public class Model<T> {

    T value;

    public Model(T initialValue) {
        this.value = initialValue;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
