/*
 * Holds a widget's size in dp for portrait (widthDp, heightDp) and landscape (widthLandDp,
 * heightLandDp). The values are read from the options that AppWidgetManager reports for a widget
 * id.
 */
package org.velrolia.meteorgram.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

public class WidgetDimensions {

    int widthDp;
    int heightDp;
    int widthLandDp;
    int heightLandDp;

    public WidgetDimensions(int widthDp, int heightDp, int widthLandDp, int heightLandDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.widthLandDp = widthLandDp;
        this.heightLandDp = heightLandDp;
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

    public static WidgetDimensions getWidgetDimensions(Context context, int appWidgetId) {
        return extractWidgetDimensions(AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId));
    }

    /**
     * Portrait takes min width and max height, while landscape takes max width and min height. For
     * example, min 110×40 with max 180×110 gives portrait 110×110 and landscape 180×40.
     */
    private static WidgetDimensions extractWidgetDimensions(Bundle widgetOptions) {
        if (widgetOptions == null) return null;
        WidgetDimensions widgetSize = null;

        int mWidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
        int mWidth1 = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0);
        int mHeight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
        int mHeight1 = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
        // Only the portrait pair must be positive. The landscape values may still be the default
        // 0, and the method returns null when either portrait value is missing.
        if (mWidth > 0 && mHeight > 0) {
            widgetSize = new WidgetDimensions(mWidth, mHeight, mWidth1, mHeight1);
        }
        return widgetSize;
    }

}
