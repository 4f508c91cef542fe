package org.velrolia.meteorgram;

/**
 * Converts a y-axis value to the text displayed for a peak.
 */
public interface PeakFunction {
  /**
   * Implementations choose units and rounding for the y value shown at a peak.
   */
  String getDisplayValue(float yValue);
}
