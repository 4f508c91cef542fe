/*
 * Handles two custom broadcasts. A widget click is decoded into a WidgetClickAction, defaulting to
 * GO_TO_APP, and opens MeteorgramActivity with the widget id, but only when that widget has a
 * stored config. A location change extracts the Location from the intent, saves it through
 * LocationService and passes it to AladinWidgetUpdater's onLocationUpdated.
 */
package org.velrolia.meteorgram.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import org.velrolia.meteorgram.LocationService;
import org.velrolia.meteorgram.MeteorgramActivity;
import org.velrolia.meteorgram.common.Diagnostics;

public class AladinWidgetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        Diagnostics.info("widget", "Widget Receiver %s",act);
        if ("org.velrolia.meteorgram.ACTION_WIDGET_CLICK".equals(act)) {
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            String widgetClickType = intent.getStringExtra("org.velrolia.meteorgram.EXTRA_CLICK_TYPE");
            String widgetType=intent.getStringExtra("org.velrolia.meteorgram.EXTRA_WIDGET_TYPE");
            Diagnostics.info("widget","Widget %s of type %s click %s",widgetId,widgetType,widgetClickType);
            // GO_TO_APP stays when the extra is missing or unknown, because valueOf throws
            // NullPointerException on null and IllegalArgumentException on an unmatched name, and
            // both are swallowed below.
            AladinWidgetUpdater.WidgetClickAction clickType = AladinWidgetUpdater.WidgetClickAction.GO_TO_APP;
            try {
                clickType = AladinWidgetUpdater.WidgetClickAction.valueOf(widgetClickType);
            } catch (Exception ex) {

            }
            switch (clickType) {
                case GO_TO_APP:
                    AladinWidgetConfig cnf = AladinWidgetConfigStore.getInstance(context).loadConfig(widgetId);
                    // A click on a widget that has no stored config is ignored.
                    if (cnf == null) {
                        return;
                    }
                    Intent intent2 = new Intent(context, MeteorgramActivity.class);
                    // NEW_TASK is needed because a receiver's context is not an activity, and
                    // starting an activity from it without this flag fails.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    context.startActivity(intent2);
                    break;
                // Other click actions are not handled here.
                default:
            }
        }
        else if("org.velrolia.meteorgram.ACTION_LOCATION_CHANGED".equals(act)){
            Location loc=LocationService.getLocationFromIntent(intent);
            Diagnostics.info("widget", "Location received in intent: %s",loc);
            // A null location, because none was found in the intent, is neither saved nor
            // forwarded.
            if(loc!=null){
                LocationService.getInstance().saveLocation(loc);
                AladinWidgetUpdater.getInstance(context).onLocationUpdated(loc);
            }
        }
    }
}
