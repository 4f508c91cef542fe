/*
 * Formats a nullable float with one decimal and a dot separator, printing "--" for null.
 */
package org.velrolia.meteorgram;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatter {
  private static DecimalFormat FORMAT_FLOAT  = new DecimalFormat("0.0");
  static {
    FORMAT_FLOAT.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
  }

  public static String formatFloat(Float val) {
    if (val == null) {
      return "--";
    }
    // Clamps near-zero values so that -0.04 prints "0.0" rather than "-0.0".
    if (Math.abs(val) < 0.05) {
      val = 0f;
    }
    return FORMAT_FLOAT.format(val);
  }
}
