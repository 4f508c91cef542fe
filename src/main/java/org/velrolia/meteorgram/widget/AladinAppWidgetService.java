/*
 * Builds and refreshes home-screen weather widgets: it keeps a JSON settings record for each
 * widget ID in shared preferences, resolves the widget's place, fetches a forecast into the
 * app-wide AppState, draws the forecast into a bitmap and pushes it to the launcher through
 * RemoteViews. The main reactive path is updateWidgetPlaceAndLoadForecast, which chains
 * resolvePlace, updateWidgetForecast and renderAndStoreWidget, so each step reads what the
 * previous one saved. The settings records and AppState are the shared state;
 * getWidgetConfiguration always replaces the stored place with the AppState user location. Bulk
 * helpers walk every widget ID registered for each WidgetType and either re-render it or hand it
 * to WidgetSyncJob.
 */
package org.velrolia.meteorgram.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;
import org.velrolia.meteorgram.AladinWidgetProvider;
import org.velrolia.meteorgram.AppState;
import org.velrolia.meteorgram.ForecastData;
import org.velrolia.meteorgram.JsonDeserializer;
import org.velrolia.meteorgram.MeteorgramActivity;
import org.velrolia.meteorgram.PlacesSearchService;
import org.velrolia.meteorgram.R;
import org.velrolia.meteorgram.UserLocation;
import org.velrolia.meteorgram.WidgetChart;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;
import org.velrolia.meteorgram.loader.RxLoader;

/**
 * Stateless holder of static widget operations; every method takes the Context and reads or writes
 * the persisted widget configuration and AppState instead of instance fields.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AladinAppWidgetService {
    // Width-to-height ratio for the fallback bitmap size in renderWidgetBitmap, where height =
    // width / (16/9), so 320 px wide gives 180 px high.
    public static final float DEFAULT_WIDGET_ASPECT_RATIO = 16f / 9f;
    public static final boolean DIRECT_BITMAP_MODE = true;

    public static final String ACTION_WIDGET_TYPE_UPDATE = "org.velrolia.meteorgram.ACTION_WIDGET_TYPE_UPDATE";
    public static final String ACTION_SHOW_ALADIN = "org.velrolia.meteorgram.ALADIN_SHOW_ALADIN";
    public static final String EXTRA_WIDGET_ID = "org.velrolia.meteorgram.EXTRA_WIDGET_ID";
    public static final String EXTRA_WIDGET_TYPE = "EXTRA_WIDGET_TYPE";
    public static final String EXTRA_CHART_TYPE = "org.velrolia.meteorgram.EXTRA_CHART_TYPE";

    public static final String WG_FILE_LAND = "widgetLand";
    public static final String WG_FILE = "widget";
    public static final int LOC_KOEF = 10000;
    // Distance in meters that the device must move before a location-tracking widget is refreshed;
    // see isMyLocationFarEnough.
    public static final float MIN_LOCATION_DISTANCE_REFRESH = 3000;
    // Per-widget job run by forAllWidgets once for each registered widget ID, together with the
    // WidgetType whose provider owns that ID.
    interface WidgetManagerCallback{
        void doJob(WidgetType widgetType, int wgId);
    }

    /**
     * Wykonaj aktualizacje prognoz dla widgetu o wskazanym ID. Opcjonalnie - aktualizuj miejsce, jezeli to jest wg ze sledzonej lokalizacji
     * @param ctx Kontekst
     * @param wgId ID widgetu
     * @param loadingScreen Czy zaladowac ekran ladowania?
     * @return Obserwowalny, po zakonczeniu operacji w tle
     */

    public static Completable updateWidgetPlaceAndLoadForecast(final Context ctx, final int wgId, final boolean loadingScreen, final LonLatPoint locationHint){
        // Deferred so the configuration is read and the loading layout shown only when subscribed,
        // not when the Completable is built. A missing configuration completes at once without
        // touching the widget. If resolving the place, fetching the forecast or rendering fails,
        // the error is swallowed and the widget is rendered again from whatever forecast AppState
        // already holds, so the loading layout does not stay on screen after a network failure.
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public Completable call() throws Exception {
                AladinWidgetConfig cfg = getWidgetConfiguration(ctx, wgId);
                if(cfg==null){
                    return Completable.complete();
                }
                final UserLocation place = cfg.getPlace();
                if(loadingScreen) updateWidgetServiceUI(ctx, wgId);
                return resolvePlace(ctx, wgId, place, locationHint)
                        .andThen(updateWidgetForecast(ctx, wgId))
                        .andThen(renderAndStoreWidget(ctx, wgId))
                        .onErrorResumeNext(new Function<Throwable, CompletableSource>() {
                            @Override
                            public CompletableSource apply(Throwable throwable) throws Exception {
                                return renderAndStoreWidget(ctx, wgId);
                            }
                        });
            }
        });

    }

    // Saves the widget's place and returns when that is done. A widget that follows the device
    // position gets a freshly looked-up place: the nearest place to llPoint if a hint was given,
    // otherwise the place for the current location. Any other place is saved back as is and the
    // Completable is already complete.
    private static Completable resolvePlace(final Context ctx, final int wgId, final UserLocation userLocation, LonLatPoint llPoint) {
        PlacesSearchService placeSvc = new PlacesSearchService(AppState.getAppState(ctx), ctx);
        if(userLocation.isActualPosition()){
            if(llPoint!=null){
                logger.debug("WIDGET: Resolving current place");
                return Completable.fromSingle(placeSvc.getCompleteNearestPlace(llPoint).doOnSuccess(new Consumer<UserLocation>() {
                    @Override
                    public void accept(UserLocation newUserLoc) throws Exception {
                        // An actual-position place also goes into the AppState user location
                        // through updateWidgetSettings, and getWidgetConfiguration reads it from
                        // there, so the later forecast step sees this new place.
                        AladinAppWidgetService.updateWidgetSettings(ctx, wgId, newUserLoc, null);
                    }
                }));
            }else {
                logger.debug("WIDGET: Loading current place");
                return Completable.fromSingle(placeSvc.getPlaceForCurrentLocation().doOnSuccess(new Consumer<UserLocation>() {
                    @Override
                    public void accept(UserLocation newUserLoc) throws Exception {
                        AladinAppWidgetService.updateWidgetSettings(ctx, wgId, newUserLoc, null);
                    }
                }));
            }
        }else {
            logger.debug("WIDGET: Existing place");
            updateWidgetSettings(ctx, wgId, userLocation, null);
            return Completable.complete();
        }
    }

    private static Completable updateWidgetForecast(final Context ctx, final int wgId) {
        // Deferred so the configuration is read at subscribe time, after resolvePlace has saved
        // the new place; reading it while building the chain would fetch the forecast for the old
        // place.
        return Completable.defer(new Callable<CompletableSource>() {

            @Override
            public CompletableSource call() throws Exception {
                AladinWidgetConfig cfg = getWidgetConfiguration(ctx, wgId);
                final UserLocation place = cfg.getPlace();
                // The forecast is stored in the single app-wide AppState, not per widget, so every
                // widget and the app share the last fetched forecast; the check time and the state
                // are persisted together with it.
                return RxLoader.getInstance().fetchForecast(place).doOnSuccess(new Consumer<ForecastData>() {
                    @Override
                    public void accept(ForecastData forecastData) throws Exception {
                        AppState as = AppState.getAppState(ctx);
                        as.forecast = forecastData;
                        as.lastForecastCheckTime = new Date();
                        as.saveState(ctx);
                    }
                }).toCompletable();
            }
        });
    }

    private static final MLogger logger = MLog.getInstance(AladinAppWidgetService.class);

    // Pushes a rendered bitmap to one widget; nothing happens if the widget has no stored
    // configuration. defaultSize is true when the launcher gave no size options, and then the
    // fixed-size layout is used instead of the measured one.
    private static void updateWidgetUI(Context context, int widgetId, Bitmap widgetBitmap, boolean defaultSize) {
        // Retrieve the widget configuration for this widget ID
        AladinWidgetConfig config = getWidgetConfiguration(context, widgetId);
        if(config==null) return;
        logger.debug("Rendering widget ID=" + widgetId + " with config=" + config);
        // Create a new RemoteViews object with the app widget layout
        int layout = defaultSize ? R.layout.aladin_widget_fixed : R.layout.aladin_widget_measured;
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);

        // Update the widget image in the RemoteViews object
        views.setImageViewBitmap(R.id.widgetImageView, widgetBitmap);
        // Besides the in-memory bitmap, a second image view gets a content URI for this widget ID,
        // served by WidgetContentProvider.
        Uri imageUri = WidgetContentProvider.getWidgetUri(widgetId);
        logger.debug("setting widget image url: " + imageUri);
        views.setImageViewUri(R.id.widgetFakeImage, imageUri);

        UserLocation place = config.getPlace();
        // Add a click action to the widget image to start the MeteorgramActivity
        Intent startAppIntent = new Intent(context, MeteorgramActivity.class);
        // Request code 0 and no flags, so every widget shares one PendingIntent that just opens
        // MeteorgramActivity; no widget ID or extra is passed with the tap.
        PendingIntent startAppPendingIntent = PendingIntent.getActivity(context, 0, startAppIntent, 0);
        views.setOnClickPendingIntent(R.id.widgetImageView, startAppPendingIntent);

        // Update the widget
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        widgetManager.updateAppWidget(widgetId, views);
        logger.debug("WG UPDATED");
    }
    // Replaces the widget with the loading layout, with no bitmap or click action, until the next
    // updateWidgetUI call.
    private static void updateWidgetServiceUI(Context context, int widgetId) {
        // Create a new RemoteViews object with the loading layout
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.aladin_widget_loading);

        // Update the widget
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        widgetManager.updateAppWidget(widgetId, views);
        logger.debug("WG UPDATED");
    }


    /**
     * Od razu generuj i aktualizuj widget
     */
    public static Completable renderAndStoreWidget(final Context ctx, final int wgId){
        // Runs synchronously on whatever scheduler subscribes; callers such as refreshAllWidgets
        // move it to the io scheduler. The current orientation is saved into the configuration
        // before drawing, and checkWidgetUpToDate later compares it with the device orientation to
        // decide whether a redraw is due. Only the orientation is persisted here; the bitmap
        // itself goes straight to the widget.
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                WidgetDimensions wgd = getWidgetDimensions(ctx, wgId);
                int orientation = ctx.getResources().getConfiguration().orientation;
                updateWidgetSettings(ctx, wgId, null, orientation);
                boolean isLand = orientation == Configuration.ORIENTATION_LANDSCAPE;
                Bitmap wgBitmap = AladinAppWidgetService.renderWidgetBitmap(ctx, wgId, wgd, isLand);
                updateWidgetUI(ctx, wgId, wgBitmap, wgd == null);
            }
        });
    }

    // Writes the PNG bytes to widget<ID>.png in the external storage root, for example widget7.png
    // for ID 7, and returns quietly unless that storage is mounted read-write. A failed write is
    // only logged.
    private static void writeWidgetToExternalStorage(Context context, int wgId, byte[] bytes) {
        if(!checkExternalMedia()) return;
        File root = android.os.Environment.getExternalStorageDirectory();

        File dir = new File(root.getAbsolutePath());
        dir.mkdirs();
        File file = new File(dir, "widget" + wgId + ".png");
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(file);

            fos.write(bytes);
            fos.close();
            logger.debug("Putting widget bytes to external media " + wgId + " (" + (bytes != null ? bytes.length : null) + ")");
        } catch (Exception e) {
            logger.error("Error writing widget to external media");
        }finally {
            // Closes the stream again if an exception skipped the close inside try; errors from
            // this second close are ignored.
            if(fos!=null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }

    }
    // Fire-and-forget re-render of every placed widget on the io scheduler from the stored
    // forecast; no place lookup or forecast fetch happens here.
    public static void refreshAllWidgets(final Context context){
        forAllWidgets(context, new WidgetManagerCallback() {
            @Override
            public void doJob(WidgetType widgetType, int wgId) {
                renderAndStoreWidget(context, wgId)
                        .subscribeOn(Schedulers.io())
                        .subscribe();
            }
        });
    }
    // Calls the callback synchronously for each widget ID that AppWidgetManager reports for each
    // WidgetType provider; a type with no placed widgets produces no calls.
    public static void forAllWidgets(final Context context, WidgetManagerCallback callback) {
        for(WidgetType widgetType: WidgetType.values()){
            final ComponentName dataColumnProvider = new ComponentName(
                    context,
                    widgetType.getProviderClass());

            final int[] _wgIds = AppWidgetManager.getInstance(
                    context).getAppWidgetIds(dataColumnProvider);
            for (int appWidgetId : _wgIds) {
                callback.doJob(widgetType,appWidgetId);
            }
        }
    }
    // Without a fix nothing is scheduled. Only widgets whose place follows the device position are
    // checked, and a widget is refreshed only when the device has moved more than 3000 m from that
    // place; other widgets are left alone.
    public static void refreshAllStickyWidgets(final Context context, final Location currentLocation) {
        //1. Sprawdzenie czy spelnione warunki lokalizacji i wybor lokalizacji


            if(currentLocation==null) return;

            forAllWidgets(context, new WidgetManagerCallback() {
                @Override
                public void doJob(WidgetType widgetType, int wgId) {
                    AladinWidgetConfig cfg = getWidgetConfiguration(context, wgId);
                    if(cfg!=null&&cfg.getPlace()!=null){
                        if(cfg.getPlace().isActualPosition()){
                            if(isMyLocationFarEnough(cfg.getPlace(), currentLocation)) {
                                WidgetSyncJob.scheduleRefreshNow(wgId, true, null, false);
                            }else{
                                logger.debug("Distance between last and current place is close. No refresh needed.");
                            }
                        }
                    }
                }
            });


    }



    // Location.distanceTo gives meters, compared with MIN_LOCATION_DISTANCE_REFRESH: 2500 m gives
    // false, 3500 m gives true and exactly 3000 m gives false. A place without coordinates always
    // gives false, so it never triggers a refresh.
    public static boolean isMyLocationFarEnough(UserLocation lastPlace, Location currentLoc) {
        LonLatPoint lonLat = lastPlace.getLonLatPoint();
        Float distance = null;
        if (lonLat != null) {
            Location _loc = new Location("");
            _loc.setLatitude(lonLat.getLat());
            _loc.setLongitude(lonLat.getLon());
            distance = currentLoc.distanceTo(_loc);
            logger.debug("Distance is: " + distance);

        }
        return distance != null && distance > MIN_LOCATION_DISTANCE_REFRESH;
    }


    // Widget size in dp as reported by the launcher, with separate portrait and landscape values;
    // built only by extractWidgetDimensions.
    public static class WidgetDimensions {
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
    }

    /**
     * Sprawdza czy istnieje pamiec zewnetrzna dostepna do zapisu i odczytu
     *
     * @return Czy dostepna?
     */
    private static boolean checkExternalMedia() {
        // Read and write access are tracked apart, but the result is true only in the
        // MEDIA_MOUNTED state; a read-only mount or any other state gives false.
        boolean mExternalStorageAvailable;
        boolean mExternalStorageWriteable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states,
            // but all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    // Size options exist only from Jelly Bean on; on older versions the result is null, which
    // makes renderWidgetBitmap use its default size and updateWidgetUI the fixed layout.
    public static WidgetDimensions getWidgetDimensions(Context context, int wgId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle bundle;
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN){
            bundle = appWidgetManager.getAppWidgetOptions(wgId);
        }else{
            bundle = null;
        }

        return extractWidgetDimensions(bundle);
    }


    // Synchronized on the class, so concurrent renders cannot interleave writes to cache files.
    // The file lives in app-private storage, is named by the prefix plus the ID (for example
    // widgetLand plus 7 gives widgetLand7) and is overwritten each time. Errors are only logged.
    private synchronized static void putWidgetToCache(Context context, int wgId, byte[] wgBytes, String fileId) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileId+wgId, Context.MODE_PRIVATE);
            fos.write(wgBytes);
            fos.close();
            logger.debug("Putting widget bytes to cache " + wgId + " (" + (wgBytes != null ? wgBytes.length : null) + ")");
        } catch (Exception e) {
            logger.error("Error writing widget to cache");
        }finally {
            if(fos!=null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }

    }


    private static final String ALADIN_WIDGET_CONFIG = "AladinWidgetConfig";
    // Stores the whole configuration as JSON under widget_<id>; commit writes synchronously, so a
    // read right after sees the new value.
    private static void saveWidgetConfiguration(Context context, long id, AladinWidgetConfig config){
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALADIN_WIDGET_CONFIG, Context.MODE_PRIVATE);
        JsonDeserializer ds = new JsonDeserializer();
        sharedPreferences.edit().putString(getPrefKey(id), ds.serialize(config)).commit();
    }
    private static void removeWidgetConfiguration(Context context, long id){
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALADIN_WIDGET_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(getPrefKey(id)).commit();
    }
    public static void deleteWidget(Context context, int wgId){
        removeWidgetConfiguration(context, wgId);
    }
    // Returns the stored configuration or creates and persists a default one whose place is the
    // current AppState user location.
    public static AladinWidgetConfig getOrCreateWidgetConfig(Context context, int wgId){
        AladinWidgetConfig cfg = getWidgetConfiguration(context, wgId);
        if(cfg!=null) return cfg;
        cfg = new AladinWidgetConfig();
        cfg.setPlace(AppState.getAppState(context).getUserConfiguration().userLocation);
        saveWidgetConfiguration(context, wgId, cfg);
        return cfg;
    }
    // True only when a configuration is stored and the launcher still lists this ID for the
    // provider of the configuration's widget type, so a configuration left over for a removed
    // widget gives false.
    public static boolean widgetExists(Context context, int wgId){
        AladinWidgetConfig cfg = getWidgetConfiguration(context, wgId);
        if(cfg==null) return false;
        ComponentName dataColumnProvider = new ComponentName(
                context,
                cfg.widgetType.providerClass);

        final int[] _wgIds = AppWidgetManager.getInstance(
                context).getAppWidgetIds(dataColumnProvider);
        for (int id : _wgIds) {
            if (wgId == id) return true;
        }
        return false;
    }
    // Returns null when nothing is stored for the ID. The deserialized place is always replaced by
    // the AppState user location, so the place saved in the JSON is never what callers get back.
    public static AladinWidgetConfig getWidgetConfiguration(Context context, long id){
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALADIN_WIDGET_CONFIG, Context.MODE_PRIVATE);
        JsonDeserializer ds = new JsonDeserializer();
        String js = sharedPreferences.getString(getPrefKey(id), null);
        if(js!=null) {
            AladinWidgetConfig cfg = ds.deserialize(js, AladinWidgetConfig.class);
            cfg.setPlace(AppState.getAppState(context).getUserConfiguration().userLocation);
            return cfg;
        }else{
            return null;
        }
    }
    // Preference key for a widget ID, for example 5 gives "widget_5".
    private static String getPrefKey(long id){
        return "widget_"+id;
    }



    // False when there is no configuration or no place.
    public static boolean isLocationTrackingWidget(Context context, int wgId) {
        AladinWidgetConfig cfg = getWidgetConfiguration(context, wgId);
        if(cfg!=null && cfg.getPlace()!=null){
            return  cfg.getPlace().isActualPosition();
        }
        else{
            return false;
        }
    }

    // No saved orientation (a widget never rendered) means no refresh. Otherwise a saved portrait
    // value against a current landscape one, or the reverse, schedules an immediate refresh so the
    // bitmap is redrawn for the new shape.
    public static void checkWidgetUpToDate(Context context, long wgId) {
        AladinWidgetConfig cfg = getWidgetConfiguration(context, wgId);
        if(cfg==null) return;
        //Sprawdzenie czy zmienila się orientacja i czy widget się zgadza. Jak nie, to resfresh
        int configOrientation = context.getResources().getConfiguration().orientation;
        Integer savedOrientation = cfg.getOrientation();
        boolean shouldForceUpdate = false;
        if(savedOrientation!=null){
            // Unboxes the saved Integer, so the values are compared, not the object references.
            if(savedOrientation!=configOrientation){
                shouldForceUpdate = true;
                logger.debug("Orientation changed");
            }
        }
        if(shouldForceUpdate){
            WidgetSyncJob.scheduleRefreshNow((int)wgId, false, null, false);
        }
    }

    // Persisted as JSON per widget ID. Defaults are 0.4 transparency and zoom 100; orientation
    // stays null until the first render saves it, and preferedSize, when set, overrides the
    // launcher size during rendering.
    public static class AladinWidgetConfig implements Serializable{
        private WidgetType widgetType;
        private Size preferedSize;
        private float widgetTransparency = 0.4f;
        private int widgetZoom = 100;
        private UserLocation place;
        private Integer orientation;

        public WidgetType getWidgetType() {
            return widgetType;
        }

        public void setWidgetType(WidgetType widgetType) {
            this.widgetType = widgetType;
        }

        public Size getPreferedSize() {
            return preferedSize;
        }

        public void setPreferedSize(Size preferedSize) {
            this.preferedSize = preferedSize;
        }

        public float getWidgetTransparency() {
            return widgetTransparency;
        }

        public void setWidgetTransparency(float widgetTransparency) {
            this.widgetTransparency = widgetTransparency;
        }

        public int getWidgetZoom() {
            return widgetZoom;
        }

        public void setWidgetZoom(int widgetZoom) {
            this.widgetZoom = widgetZoom;
        }

        public UserLocation getPlace() {
            return place;
        }

        public void setPlace(UserLocation place) {
            this.place = place;
        }

        public Integer getOrientation() {
            return orientation;
        }

        public void setOrientation(Integer orientation) {
            this.orientation = orientation;
        }

        /**
         * Fixed widget size in dp, written in text as width x height.
         */
        static class Size implements Serializable{
            public int w;
            public int h;

            public Size(int w, int h) {
                this.w = w;
                this.h = h;
            }

            public String sizeToString(){
                return w + SPILTTER + h;
            }

            public static final String SPILTTER = "x";
            /**
             * Parses "320x180" into 320 by 180. Null, a string with no or several separators
             * ("320" or "1x2x3"), a trailing separator ("320x", which splits into one part) or
             * non-numeric parts all give null instead of an exception.
             */
            public static Size parseString(String size){
                if(size==null) return null;

                String[] split = size.split(SPILTTER);
                if(split.length!=2) return null;
                try {

                    return new Size(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
                } catch (Exception e) {
                    return null;
                }
            }
        }
    }


    // Updates only place and orientation; preferedSize is left as it is because updatePrefSize is
    // false.
    public static void updateWidgetSettings(Context context, int widgetId, UserLocation place, Integer orientation){
        updateWidgetSettings(context, null, widgetId, place, orientation, null, null, null, false);
    }
    // Updates the look settings; updatePrefSize is true, so a null preferedSize clears any fixed
    // size and the launcher size is used again.
    public static void updateWidgetSettings(Context context, int widgetId, Float widgetTransparency, Integer widgetZoom, AladinWidgetConfig.Size preferedSize){
        updateWidgetSettings(context, null, widgetId, null, null, widgetTransparency, widgetZoom, preferedSize, true);
    }


    // Null arguments leave the stored field unchanged, except preferedSize, which is set, even to
    // null, only when updatePrefSize is true. A missing configuration is created. An
    // actual-position place is also saved as the app-wide user location, which
    // getWidgetConfiguration hands back to every widget.
    public static void updateWidgetSettings(Context context, WidgetType widgetType, int widgetId, UserLocation place, Integer orientation, Float widgetTransparency, Integer widgetZoom, AladinWidgetConfig.Size preferedSize, boolean updatePrefSize) {
        if(place!=null && place.isActualPosition()){
            AppState as = AppState.getAppState(context);
            as.getUserConfiguration().userLocation=place;
            as.saveState(context);
        }

        AladinWidgetConfig config = getWidgetConfiguration(context, widgetId);
        if(config==null){
            config = new AladinWidgetConfig();
        }
        if(widgetType!=null) config.setWidgetType(widgetType);
        if(place!=null) config.setPlace(place);

        if(orientation!=null) config.setOrientation(orientation);
        if(widgetTransparency!=null) config.setWidgetTransparency(widgetTransparency);
        if(widgetZoom!=null) config.setWidgetZoom(widgetZoom);
        if(updatePrefSize){
            config.setPreferedSize(preferedSize);
        }
        saveWidgetConfiguration(context, widgetId, config);
    }

    // Portrait size takes the minimum width and maximum height, landscape the maximum width and
    // minimum height. Null is returned unless the portrait width and height are both positive;
    // landscape values may still be 0, and renderWidgetBitmap then keeps its default size for
    // landscape.
    public static WidgetDimensions extractWidgetDimensions(Bundle bundle) {
        if(bundle==null) return null;
        int minW = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
        int maxH = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
        int maxW = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0);
        int minH = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
        if(minW>0 && maxH>0){
            WidgetDimensions wd = new WidgetDimensions(minW, maxH, maxW, minH);
            return wd;
        }else{
            return null;
        }
    }
    // Each constant ties a widget provider class to its default zoom; forAllWidgets walks all
    // constants, and only W4x1 exists.
    public enum WidgetType{
        W4x1(AladinWidgetProvider.class, 100);
        private Class providerClass;
        private int defaultZoom;


        WidgetType(Class providerClass, int defaultZoom) {
            this.providerClass = providerClass;
            this.defaultZoom = defaultZoom;
        }

        public Class getProviderClass() {
            return providerClass;
        }

        public int getDefaultZoom() {
            return defaultZoom;
        }
    }

    // Encodes the bitmap as PNG; the quality value of 100 has no effect for this lossless format.
    public static byte[] getWidgetBytes(Bitmap wgBitmap) {
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        wgBitmap.compress(Bitmap.CompressFormat.PNG, 100, boas);
        return boas.toByteArray();
    }

    // IDs of 0 or below are ignored. With adjustDefaultZoom false the zoom is reset to the type's
    // default; with true the existing zoom is kept. Orientation and preferred size are not
    // touched, and the refresh is scheduled at once.
    public static void sendCreateWidget(Context context, int wgId, UserLocation place, WidgetType widgetType, boolean adjustDefaultZoom) {
        if(wgId>0){
            updateWidgetSettings(context, widgetType, wgId, place, null, null, !adjustDefaultZoom ? widgetType.getDefaultZoom() : null, null, false);
            //Przelanie do synca
            WidgetSyncJob.scheduleRefreshNow(wgId, true, null, true);
        }
    }

    // Decodes the 15 weather icon drawables anew on every call, keyed by the names WidgetChart
    // receives; a drawable that fails to decode is stored as null.
    private static HashMap<String, Bitmap> loadWeatherIconBitmaps(Resources resources){
        HashMap<String, Bitmap> iconMap = new HashMap<>();
        Map<String, Integer> iconResources = new HashMap<>();
        iconResources.put("wi_cloud", R.drawable.wi_cloud);
        iconResources.put("wi_cloud_rain_heavy", R.drawable.wi_cloud_rain_heavy);
        iconResources.put("wi_cloud_rain_light", R.drawable.wi_cloud_rain_light);
        iconResources.put("wi_cloud_rain_medium", R.drawable.wi_cloud_rain_medium);
        iconResources.put("wi_cloud_snow_heavy", R.drawable.wi_cloud_snow_heavy);
        iconResources.put("wi_cloud_snow_light", R.drawable.wi_cloud_snow_light);
        iconResources.put("wi_cloud_snow_medium", R.drawable.wi_cloud_snow_medium);
        iconResources.put("wi_day", R.drawable.wi_day);
        iconResources.put("wi_day_cloud", R.drawable.wi_day_cloud);
        iconResources.put("wi_day_cloud_rain", R.drawable.wi_day_cloud_rain);
        iconResources.put("wi_day_cloud_snow", R.drawable.wi_day_cloud_snow);
        iconResources.put("wi_night", R.drawable.wi_night);
        iconResources.put("wi_night_cloud", R.drawable.wi_night_cloud);
        iconResources.put("wi_night_cloud_rain", R.drawable.wi_night_cloud_rain);
        iconResources.put("wi_night_cloud_snow", R.drawable.wi_night_cloud_snow);
        for(Map.Entry<String, Integer> e : iconResources.entrySet()){

            Bitmap bitmap = BitmapFactory.decodeResource(resources, e.getValue());

            iconMap.put(e.getKey(), bitmap);

            logger.debug("loaded bitmap for " + e.getKey() + ": " + bitmap);
        }
        return iconMap;

    }
    // Needs a stored configuration for wgId, since cfg is used without a null check. Size comes
    // from the first source that applies: the preferred size in dp; otherwise the launcher size
    // for the current orientation times the zoom factor, used only when both results are positive;
    // otherwise the default size from resources.
    private static Bitmap renderWidgetBitmap(final Context context, final int wgId, WidgetDimensions widgetDimensions, final boolean landscape) {
        AladinWidgetConfig cfg = getWidgetConfiguration(context, wgId);
        ForecastData forecastData = AppState.getAppState(context).forecast;
        logger.debug("Rendering widget");

        Bitmap bitmap;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Default width is the widget_width_x10 dimension divided by 10, in pixels; a value of
        // 3200 px gives 320 px wide and 180 px high.
        int w_x_10 = (int) (context.getResources().getDimension(R.dimen.widget_width_x10)/ 10);
        // Density factor relative to 160 dpi, for example 2.0 at 320 dpi, passed to WidgetChart
        // for scaling its drawing.
        final float D = displayMetrics.densityDpi / 160f;
        int finalW = w_x_10;
        int finalH = (int) (finalW / DEFAULT_WIDGET_ASPECT_RATIO);

        // Zoom 100 gives factor 1, lower zoom values enlarge the rendered area
        float zoomFactor = 1 + (100 - cfg.getWidgetZoom())/50f;

        // A preferred size ignores both zoom and orientation; 200x100 dp at density 2 becomes
        // 400x200 px.
        if(cfg.getPreferedSize()!=null){
            AladinWidgetConfig.Size size = cfg.getPreferedSize();
            finalW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,size.w,resources.getDisplayMetrics());
            finalH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,size.h,resources.getDisplayMetrics());
        }else if(widgetDimensions!=null){
            // Zoom 75 gives factor 1 + 25/50 = 1.5, so a 200x100 dp portrait widget is drawn at
            // 300x150 dp, and 600x300 px at density 2. Zoom 150 gives factor 0 and any higher zoom
            // a negative one, so the positive check below keeps the default size.
            int wd_w = (int) ((landscape ? widgetDimensions.widthLandDp : widgetDimensions.widthDp) * zoomFactor);
            int wd_h = (int) ((landscape ? widgetDimensions.heightLandDp : widgetDimensions.heightDp) * zoomFactor);
            if(wd_w>0 && wd_h>0) {
                finalW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,wd_w,resources.getDisplayMetrics());
                finalH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,wd_h,resources.getDisplayMetrics());
            }
        }


        UserLocation place = cfg.getPlace();


        bitmap = Bitmap.createBitmap(finalW, finalH, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);



        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.WHITE);
        logger.debug("w="+finalW+", h="+ finalH +",forecast=" + forecastData + ", userLocation=" +place);
        WidgetChart widgetChart = new WidgetChart(context, canvas, D,  forecastData, loadWeatherIconBitmaps(resources), place, AppState.getAppState(context));
        // Without a forecast or a place the bitmap is returned fully transparent and nothing is
        // drawn on it.
        if(forecastData!=null && place!=null){
            widgetChart.draw();
        }

        return bitmap;
    }

    // Size of the default display in pixels as reported by Display.getSize.
    public static  Point  getDisplaySize(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
    // Measures the view at exactly x by y pixels and lays it out at the origin before drawing; a
    // view that has not been measured and laid out would draw at its old or zero size.
    private static Bitmap generateBitmapFromView(View view, int x, int y) {
        view.measure(View.MeasureSpec.makeMeasureSpec(x, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(y, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, x, y);
        Bitmap bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

}
