/*
 * Formats an optional number with one decimal and a dot separator, showing "--" when the number is
 * absent.
 */
package org.velrolia.meteorgram;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

abstract public class ValueFormatter {

    private static DecimalFormat decimalFormat = new DecimalFormat("0.0");

    static {
        decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
    }

    public static String format(Float sumRain) {
        if (sumRain == null) {
            return "--";
        }
        // Values smaller than 0.05 in size become 0, so 0.04 and -0.04 both print 0.0.
        if (Math.abs(sumRain) < 0.05) sumRain = 0f;
        return decimalFormat.format(sumRain);
    }
}
