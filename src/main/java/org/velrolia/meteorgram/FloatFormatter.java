/*
 * Converts a float value into the text shown in chart labels.
 */
package org.velrolia.meteorgram;

public interface FloatFormatter {
    String format(float v);

}
