/*
 * Callback interface taking one primitive int.
 */
package org.velrolia.meteorgram;

public interface IntCallback {
    void accept(int value);
}
