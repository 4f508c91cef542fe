/*
 * Reads a home-screen widget's sizes in dp from AppWidgetManager options and maps them to width
 * and height for portrait and for landscape.
 */
package org.velrolia.lib.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

public class WidgetDimensions {
    public int widthDp, heightDp, widthLandDp, heightLandDp;

    public WidgetDimensions(int widthDp, int heightDp, int widthLandDp, int heightLandDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.widthLandDp = widthLandDp;
        this.heightLandDp = heightLandDp;
    }

    /**
     * Portrait takes min width and max height, and landscape takes max width and min height.
     * Returns null for null options, or when min width or max height is not positive; the
     * landscape values can still be 0.
     */
    public static WidgetDimensions fromBundle(Bundle opts) {
        if (opts == null) {
            return null;
        }

        int minWidth = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
        int maxHeight = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
        int maxWidth = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0);
        int minHeight = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);

        if (minWidth > 0 && maxHeight > 0) {
            return new WidgetDimensions(minWidth, maxHeight, maxWidth, minHeight);
        }

        return null;
    }

    /**
     * Asks AppWidgetManager for the current options of appWidgetId; the result can be null, just
     * as with fromBundle.
     */
    public static WidgetDimensions fromAppWidget(Context context, int appWidgetId) {
        AppWidgetManager gr = AppWidgetManager.getInstance(context);
        Bundle opts = gr.getAppWidgetOptions(appWidgetId);


        return fromBundle(opts);
    }

    @Override
    public String toString() {
        return "WidgetDimensions{" +
                "widthDp=" + widthDp +
                ", heightDp=" + heightDp +
                ", widthLandDp=" + widthLandDp +
                ", heightLandDp=" + heightLandDp +
                '}';
    }

}
