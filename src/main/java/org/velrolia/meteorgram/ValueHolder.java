/*
 * Mutable single-value box whose content can be read and replaced after construction.
 */
package org.velrolia.meteorgram;

public class ValueHolder {

    Object value;

    public ValueHolder(Object initialValue) {
        this.value = initialValue;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
