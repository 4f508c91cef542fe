/*
 * Supplies the RemoteViews shown inside a collection-style widget. onGetViewFactory reads the
 * widget id and an optional widget type name from the binding intent and builds a factory for
 * them. The factory loads the widget's stored config in onDataSetChanged and caches a temperature
 * chart view in a slot indexed by ChartType ordinal. getCount reports one item once a config is
 * loaded, and getViewAt serves the cached view, building it on demand if needed, or else the
 * loading view, which opens MeteorgramActivity when tapped.
 */
package org.velrolia.meteorgram.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.Collection;
import java.util.EnumSet;

import org.velrolia.meteorgram.MeteorgramActivity;
import org.velrolia.meteorgram.R;

public class AladinStackWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        String wt = intent.getStringExtra("org.velrolia.meteorgram.EXTRA_WIDGET_TYPE");
        WidgetType widgetType = null;
        if (wt != null) {
            // valueOf throws IllegalArgumentException if the extra names no WidgetType constant. A
            // missing extra leaves null, so the factory keeps its W4x1 default.
            widgetType = WidgetType.valueOf(wt);
        }
        return new WidgetViewsFactory(getApplicationContext(), widgetId, widgetType);
    }

    static class WidgetViewsFactory
            implements RemoteViewsFactory {
        private int appWidgetId;
        private AladinWidgetUpdater repository;
        private RemoteViews loadingView;
        private Context context;
        /**
         * Indexed by ChartType ordinal with four slots. getViewAt also bounds positions by the
         * number of ChartType constants.
         */
        private RemoteViews[] cachedViews=new RemoteViews[4];
        private AladinWidgetConfig config;

        private WidgetType widgetType = WidgetType.W4x1;

        public WidgetViewsFactory(Context context, int appWidgetId, WidgetType widgetType) {
            this.context = context;
            this.appWidgetId = appWidgetId;
            if (widgetType != null) {
                this.widgetType = widgetType;
            }
        }

        @Override
        public void onCreate() {
            repository = AladinWidgetUpdater.getInstance(context);
            // The loading view is built once from the type's loadingLayout and reused for every
            // getLoadingView call.
            loadingView = new RemoteViews(context.getPackageName(), widgetType.loadingLayout);
            Intent intent2 = new Intent(context, MeteorgramActivity.class);
            PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
            loadingView.setOnClickPendingIntent(R.id.loading_view, pendingIntent2);
        }

        @Override
        public void onDataSetChanged() {
            // Clearing the calling identity makes the config load and view building run as this
            // app rather than as the bound caller. The finally block restores it even when loading
            // throws.
            long identityToken = Binder.clearCallingIdentity();
            try {
                this.config = AladinWidgetConfigStore.getInstance(context).loadConfig(appWidgetId);
                // Only TEMPERATURE is rendered, so only the slot at its ordinal is filled.
                Collection<ChartType> stackedCharts = EnumSet.of(ChartType.TEMPERATURE);
                for (ChartType t : stackedCharts) {
                    this.cachedViews[t.ordinal()] = repository.createItemRemoteViews(this.appWidgetId, config, t);
                }
            } catch (Exception ex) {
                // Failures are logged and swallowed, so whatever config and cached views were
                // already set stay in use.
                Log.e("AladinStackWidget", "Failed to refresh widget " + appWidgetId, ex);
            } finally {
                Binder.restoreCallingIdentity(identityToken);
            }
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            // A null config, because it is not yet loaded or none is stored for this widget,
            // yields zero items.
            return config != null ? 1 : 0;
        }

        @Override
        public RemoteViews getViewAt(int pos) {
            if (this.config == null) {
                return getLoadingView();
            }
            ChartType[] ct = ChartType.values();
            // Positions outside both the cache and the ChartType range fall through to the loading
            // view.
            if (pos >= 0 && pos < cachedViews.length && pos < ct.length) {
                RemoteViews v = cachedViews[pos];
                if (v != null) {
                    return v;
                } else {
                    try {
                        // An empty slot is rebuilt on demand as a temperature chart, and the
                        // result is not stored back in the cache.
                        return repository.createItemRemoteViews(this.appWidgetId, this.config, ChartType.TEMPERATURE);
                    } catch (Exception ex) {
                        Log.e("AladinStackWidget", "Failed to build view for widget " + appWidgetId, ex);
                        return null;
                    }
                }
            }
            return getLoadingView();
        }

        @Override
        public RemoteViews getLoadingView() {
            return loadingView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position itself, which hasStableIds declares stable.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
