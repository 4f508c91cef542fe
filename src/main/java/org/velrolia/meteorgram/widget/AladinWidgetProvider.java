/*
 * Reacts to widget lifecycle broadcasts by scheduling work instead of rendering directly. Updates
 * and option changes enqueue one-time refreshes through AladinRefreshWidgetsWorker and re-register
 * the hourly periodic refresh with the network required. Deletions are forwarded to
 * AladinWidgetUpdater together with the default widget type, which subclasses can override.
 */
package org.velrolia.meteorgram.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import org.velrolia.meteorgram.common.Diagnostics;

public class AladinWidgetProvider extends AppWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Diagnostics.info("widget", "onAppWidgetOptionsChanged()");
        // A resize or option change asks for afap true, while routine updates in onUpdate pass
        // false, and neither one-time refresh requires a network.
        AladinRefreshWidgetsWorker.scheduleRefreshNow(context, appWidgetId,false,true);
        // Re-enqueueing here does not add a second job, because the periodic work is unique and
        // updated in place.
        AladinRefreshWidgetsWorker.schedulePeriodicRefresh(context,true);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Diagnostics.info("widget", "onDeleted()");
        AladinWidgetUpdater.getInstance(context).deleteWidgets(appWidgetIds,defaultWidgetType());
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Diagnostics.info("widget", "onUpdate()");

        // Each id gets its own uniquely named one-time job, so refreshing several widgets at once
        // does not make them replace each other.
        for (int widgetId :
                appWidgetIds) {
            AladinRefreshWidgetsWorker.scheduleRefreshNow(context, widgetId,false,false);
        }
        AladinRefreshWidgetsWorker.schedulePeriodicRefresh(context,true);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Subclasses override this to pass a different type when their widgets are deleted.
     */
    protected WidgetType defaultWidgetType() {
        return WidgetType.W4x1;
    }
}
