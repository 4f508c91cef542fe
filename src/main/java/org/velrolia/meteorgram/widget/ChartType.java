/*
 * Chart kinds for widget stack items: one item per constant, up to four.
 */
package org.velrolia.meteorgram.widget;

public enum ChartType {
    TEMPERATURE
}
