/*
 * Keeps home-screen meteogram widgets current. For each configured widget it updates the place,
 * re-resolving a device-position place through the location service, and makes sure a forecast is
 * cached or fetched. It then draws a bitmap sized from the widget's dimensions and zoom into a PNG
 * in the cache directory, rebuilds the widget's stack root and tells the stack to reload. Stack
 * items show that PNG through a FileProvider URI that the default launcher is granted read access
 * to. On Android S and later the items are pushed as RemoteCollectionItems, and earlier versions
 * go through AladinStackWidgetService.
 */
package org.velrolia.meteorgram.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.velrolia.lib.PendingIntentCompat;
import org.velrolia.lib.widget.WidgetDimensions;
import org.velrolia.meteorgram.AppState;
import org.velrolia.meteorgram.ForecastData;
import org.velrolia.meteorgram.ForecastService;
import org.velrolia.meteorgram.LocationService;
import org.velrolia.meteorgram.MeteogramRenderer;
import org.velrolia.meteorgram.MeteorgramActivity;
import org.velrolia.meteorgram.PlacesSearchService;
import org.velrolia.meteorgram.R;
import org.velrolia.meteorgram.UserLocation;
import org.velrolia.meteorgram.WeatherIcons;
import org.velrolia.meteorgram.common.Diagnostics;

public class AladinWidgetUpdater {

    /**
     * Built lazily by getInstance and shared afterwards.
     */
    private static AladinWidgetUpdater instance;
    private final Context appContext;
    private final AladinWidgetConfigStore configStore;
    private final LocationService settings;
    private final ForecastService forecastService;
    private PlacesSearchService locationRepo;
    /**
     * Keeps the application context, so the updater does not hold on to an activity or receiver
     * context.
     */
    public AladinWidgetUpdater(Context context) {
        this.appContext = context.getApplicationContext();
        this.configStore = AladinWidgetConfigStore.getInstance(this.appContext);
        this.settings = LocationService.getInstance();
        this.forecastService = ForecastService.getInstance();
        this.locationRepo = PlacesSearchService.getInstance();
    }

    private RemoteViews.RemoteCollectionItems buildRemoteCollectionItems(
            int widgetId,
            AladinWidgetConfig config,
            WidgetType widgetType
    ) {
        // Stable ids are the positions of the chart types, so the launcher can match items across
        // updates.
        final int TYPE_COUNT = 6;
        RemoteViews.RemoteCollectionItems.Builder b =
                RemoteItems.newBuilder()
                        .setHasStableIds(true)
                        .setViewTypeCount(TYPE_COUNT);
        // A widget with no stored config gets an empty collection, so the stack shows the empty
        // view set in updateWidgetRoot.
        if (config == null) {
            return b.build();
        }
        ChartType[] types = ChartType.values();

        int MAX_ITEMS = 4;
        // Adds one item per chart type, up to four; with TEMPERATURE as the only constant, this
        // adds a single item with id 0.
        for (int i = 0; i < MAX_ITEMS && i < types.length; i++) {
            b.addItem(i, createItemRemoteViews(widgetId, config, types[i]));
        }
        return b.build();
    }

    /**
     * Receives each bound widget id together with the widget type whose provider owns it.
     */
    interface WidgetIdCallback {
        void accept(WidgetType widgetType, int widgetId);
    }

    /**
     * Asks AppWidgetManager for the ids bound to each WidgetType's provider class, so types with
     * no placed widgets add nothing.
     */
    private void forEachWidgetId(WidgetIdCallback callback) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(appContext);

        for (WidgetType widgetType : WidgetType.values()) {
            ComponentName component =
                    new ComponentName(appContext, widgetType.providerClass);

            int[] widgetIds =
                    widgetManager.getAppWidgetIds(component);

            for (int widgetId : widgetIds) {
                callback.accept(widgetType, widgetId);
            }
        }
    }

    /**
     * Draws the forecast for the config's place at the widget's current size and writes it to the
     * widget's PNG. If the write fails, the error is logged and the previous image file stays
     * untouched.
     */
    private void renderWidgetImage(int widgetId, AladinWidgetConfig config) {
        WidgetDimensions dims = WidgetDimensions.fromAppWidget(appContext, widgetId);
        Diagnostics.info("widget", "Rendering for dimensions %s", dims);
        // blockingGet waits on the calling thread until the forecast arrives.
        ForecastData forecast = (ForecastData) forecastService.fetchForecast(config.getPlace(), false).blockingGet();
        Bitmap b = renderBitmap(appContext, config, forecast, dims, false);
        try {
            saveWidgetBitmap(widgetId, b);
        } catch (IOException e) {
            Diagnostics.error(e, "widget", "Error writing widget image");
            return;
        }

    }

    /**
     * The authority is the package name plus ".fileprovider"; getUriForFile throws if no provider
     * with that authority is declared.
     */
    private Uri getFileUri(File f) {
        return FileProvider.getUriForFile(appContext,
                appContext.getPackageName() + ".fileprovider",
                f
        );
    }


    /**
     * Returns the shared updater, building it on the first call from whichever context arrives
     * first.
     */
    public static AladinWidgetUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new AladinWidgetUpdater(context);
        }
        return instance;
    }

    /**
     * Gives one file per widget under cache/widget; for example, widget 12 maps to wg_12.png. The
     * directory is created on demand.
     */
    private File getWidgetImageFile(int widgetId) {
        File dir = new File(appContext.getCacheDir(), "widget");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "wg_" + widgetId + ".png";
        File result = new File(dir, name);
        return result;
    }

    /**
     * Grants the package of the default home activity read access to each URI, because the
     * launcher loads the image through the content URI in its own process. If no home activity
     * resolves, nothing is granted.
     */
    private void grantLauncherReadPermissions(Uri... uris) {
        Intent homeIntent =
                new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo;

        // API 33 added the ResolveInfoFlags overload; older versions take the int flags.
        if (Build.VERSION.SDK_INT >= 33) {
            resolveInfo =
                    appContext.getPackageManager()
                            .resolveActivity(
                                    homeIntent,
                                    PackageManager.ResolveInfoFlags.of(
                                            PackageManager.MATCH_DEFAULT_ONLY));
        } else {
            resolveInfo =
                    appContext.getPackageManager()
                            .resolveActivity(
                                    homeIntent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
        }


        String launcherName = null;
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            launcherName = resolveInfo.activityInfo.packageName;
        }

        if (launcherName == null) {
            Diagnostics.info("widget", "launcherName was null, did not set permissions");
            return;
        }

        // Each grant covers one exact URI, so callers pass both the plain and the timestamped
        // form.
        for (Uri uri : uris) {
            Diagnostics.info("widget", "granting read permission for %s to %s", uri.toString(), launcherName);
            appContext.grantUriPermission(
                    launcherName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            );
        }
    }

    /**
     * Before Android N there is no locked state to check. After it, default SharedPreferences live
     * in credential-protected storage, which is unavailable until the user unlocks.
     */
    private boolean isUserUnlocked() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }

        UserManager userManager =
                (UserManager) appContext.getSystemService(Context.USER_SERVICE);

        return userManager != null && userManager.isUserUnlocked();
    }

    /**
     * Brings the config's place up to date and warms the forecast. A device-position place is
     * re-resolved with high accuracy on every full refresh, and in cached-only mode only while it
     * has no grid point; a fixed place is used as is. Only a changed longitude/latitude replaces
     * the place and gets saved.
     */
    private void resolveAndPrefetchForecast(int widgetId, AladinWidgetConfig config, boolean cachedOnly) {
        boolean changedPlace = false;
        UserLocation place = config.getPlace();
        if (place.isActualPosition() && (place.getGridPoint() == null || !cachedOnly)) {
            UserLocation newPlace = (UserLocation) locationRepo.observeUserLocation(LocationService.LocationOptions.highAccuracyOptions()).blockingGet();
            // A missing coordinate counts as a change, and equals2d compares only the two
            // horizontal coordinates.
            if (place.getLonLatPoint() == null || !place.getLonLatPoint().equals2d(newPlace.getLonLatPoint())) {
                config.setPlace(newPlace);
                Diagnostics.info("widget", "Resolved new place: %s", newPlace);
                place = newPlace;
                changedPlace = true;
            } else {
                Diagnostics.info("widget", "Seems place does not changed");
            }
        } else {
            Diagnostics.info("widget", "Just fixed place");
        }
        ForecastData forecast = null;
        // In cached-only mode the cache is tried first, and a hit skips the network fetch below.
        if (cachedOnly) {
            forecast = (ForecastData) forecastService.getCachedForecast(place).blockingGet();
            if (forecast != null) {
                Diagnostics.info("widget", "in AFAP mode, we will use cached forecast data (forecastTime: %s)", forecast.getForecastTime());
            }
        }
        // On a cache miss or a full refresh the forecast is fetched while blocking. Here its
        // result is only logged, because renderWidgetImage fetches again for drawing.
        if (forecast == null) {
            Diagnostics.info("widget", "forecast cache missed, we will use fetched forecast data (forecastTime: %s)", ((ForecastData) forecastService.fetchForecast(place, false).blockingGet()).getForecastTime());
        }
        // Saves after the forecast step so that the stored place is the newly resolved one.
        if (changedPlace) {
            configStore.saveConfig(widgetId, config);
            Diagnostics.info("widget", "Saving widget config");
        }
    }

    /**
     * Asks the launcher to reload the stack_view collection of this widget so that its item views
     * are rebuilt.
     */
    private void notifyWidgetDataChanged(int widgetId) {
        Diagnostics.info("widget", "Refresh widget %s", widgetId);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(appContext);

        widgetManager.notifyAppWidgetViewDataChanged(
                widgetId,
                R.id.stack_view
        );
    }

    /**
     * When no config exists, creates one with the type's default zoom. Then sets the place and
     * saves. For a device-position place it also asks LocationService to start updates if
     * permission allows.
     */
    public void setWidgetLocation(int appWidgetId, UserLocation userLocation, WidgetType widgetType) {
        AladinWidgetConfig config = configStore.loadConfig(appWidgetId);
        if (config == null) {
            config = new AladinWidgetConfig();
            config.setWidgetType(widgetType);
            config.setWidgetZoom(widgetType.defaultZoom);
        }
        config.setPlace(userLocation);
        configStore.saveConfig(appWidgetId, config);
        if (userLocation.isActualPosition()) {
            LocationService.getInstance().requestUpdatesIfPermitted();
        }
    }

    /**
     * Sent as the EXTRA_CLICK_TYPE string through name(); this class only sends GO_TO_APP.
     */
    public enum WidgetClickAction {
        CHANGE_CHART_TYPE,

        GO_TO_SETTINGS,

        GO_TO_APP
    }

    /**
     * Builds one stack item. With a null config it loads the stored one, so the widget must have a
     * saved config before getPlace is reached.
     */
    public RemoteViews createItemRemoteViews(int appWidgetId, AladinWidgetConfig config, ChartType chartType) {
        RemoteViews rv;
        if (config == null) {
            config = configStore.loadConfig(appWidgetId);
        }
        UserLocation place = config.getPlace();
        ForecastData forecast = (ForecastData) forecastService.getForecast(place).blockingGet();

        rv = new RemoteViews(
                appContext.getPackageName(),
                R.layout.aladin_widget_measured
        );

        File imageFile = getWidgetImageFile(appWidgetId);
        Diagnostics.info("widget", "Widget file %s exists=%s size=%d",
                imageFile.getAbsolutePath(),
                imageFile.exists(),
                imageFile.exists() ? imageFile.length() : -1L);

        // Without a PNG yet, the image view keeps whatever its layout defines.
        if (imageFile.exists()) {

            Uri uri = getFileUri(imageFile);

            // Timestamp query parameter makes the launcher reload the image
            Uri versionedUri =
                    uri.buildUpon()
                            .appendQueryParameter(
                                    "v",
                                    String.valueOf(System.currentTimeMillis())
                            )
                            .build();

            // Both forms get read grants because the view is set with the versioned URI.
            grantLauncherReadPermissions(uri, versionedUri);
            rv.setImageViewUri(R.id.widgetImageView, versionedUri);
            Diagnostics.info("widget", "set %s to remote view's bitmap", versionedUri.toString());
        }

        // The fill-in intent carries only the widget id and the click type. Its target and action
        // come from the mutable template PendingIntent set in updateWidgetRoot, which lets these
        // extras be merged.
        Intent clickIntent =
                new Intent(appContext, AladinWidgetReceiver.class);

        clickIntent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId
        );

        clickIntent.putExtra(
                "org.velrolia.meteorgram.EXTRA_CLICK_TYPE",
                WidgetClickAction.GO_TO_APP.name()
        );
        rv.setOnClickFillInIntent(R.id.widgetTapOpen, clickIntent);

        return rv;
    }

    public void deleteWidgets(int[] appWidgetIds, WidgetType widgetType) {
        Arrays.toString(appWidgetIds);
        // Removes the stored config of each removed widget id.
        for (int widgetId : appWidgetIds) {
            configStore.deleteConfig(appContext, widgetId);
        }
    }

    /**
     * Saves the new fix, then schedules refreshes. Any exception from scheduling is swallowed, so
     * it never reaches the location caller.
     */
    public void onLocationUpdated(Location newLocation) {
        Diagnostics.info("widget", "Receiver widget location update %s ", newLocation);
        LocationService.getInstance().saveLocation(newLocation);
        try {
            scheduleLocationWidgetsRefresh();
        } catch (Exception e) {}
    }

    private void scheduleLocationWidgetsRefresh() {

        Diagnostics.info("widget", "scheduleAllLocationBasedWidgetsRefreshForNow()");
        // Schedules an immediate worker refresh only for widgets whose stored place follows the
        // device position. Widgets without a config or place, or with a fixed place, are skipped.
        forEachWidgetId((widgetType, widgetId) -> {
            AladinWidgetConfig config = configStore.loadConfig(widgetId);
            if (config == null) {
                return;
            }
            UserLocation place = config.getPlace();
            if (place == null) {
                return;
            }
            if (!place.isActualPosition()) {
                return;
            }
            AladinRefreshWidgetsWorker.scheduleRefreshNow(appContext,
                    widgetId,
                    true,
                    false
            );
        });
    }

    /**
     * Updates appWidgetId's root remote views.
     * */
    private void updateWidgetRoot(int appWidgetId, WidgetType widgetType) {

        Diagnostics.info("widget", "updateWidgetRoot widgetId=%d, widgetType=%s", appWidgetId, widgetType);
        // While the user is locked, only a loading layout is pushed, and the method returns before
        // any config or collection is read.
        if (!isUserUnlocked()) {
            Diagnostics.info("widget", "user is not unlocked, we render loading layout for widgetId=%d, widgetType=%s", appWidgetId, widgetType);
            RemoteViews root = new RemoteViews(
                    appContext.getPackageName(),
                    widgetType.loadingLayout
            );
            AppWidgetManager widgetManager =
                    AppWidgetManager.getInstance(appContext);
            widgetManager.updateAppWidget(appWidgetId, root);
            return;
        }

        RemoteViews root = new RemoteViews(
                appContext.getPackageName(),
                widgetType.stackLayout
        );

        // The empty view is shown while the collection has no items, which happens when no config
        // is stored.
        root.setEmptyView(
                R.id.stack_view,
                R.id.empty_view
        );

        /*
         * Collection forwarding
         */
        Intent clickIntent =
                new Intent(appContext, AladinWidgetReceiver.class);

        clickIntent.setAction(
                "org.velrolia.meteorgram.ACTION_WIDGET_CLICK"
        );

        clickIntent.putExtra(
                "org.velrolia.meteorgram.EXTRA_CLICK_TYPE",
                WidgetClickAction.GO_TO_APP.name()
        );

        // Using the widget id as request code keeps one PendingIntent per widget, because
        // PendingIntents with an equal intent and request code are shared. FLAG_MUTABLE lets item
        // fill-in intents merge their extras.
        PendingIntent clickPendingIntent =
                PendingIntent.getBroadcast(
                        appContext,
                        appWidgetId,
                        clickIntent,
                        PendingIntent.FLAG_MUTABLE
                );

        root.setPendingIntentTemplate(
                R.id.stack_view,
                clickPendingIntent
        );

        /*
         * Empty state
         */
        Intent openApp =
                new Intent(appContext, MeteorgramActivity.class);

        // Opens the app when the empty view is tapped, again with one PendingIntent per widget
        // through the id as request code.
        PendingIntent openPendingIntent =
                PendingIntentCompat.getActivityPendingIntent(
                        appContext,
                        appWidgetId,
                        openApp,
                        PendingIntent.FLAG_IMMUTABLE
                );

        root.setOnClickPendingIntent(
                R.id.empty_view,
                openPendingIntent
        );

        // On S and later the collection is built in-process and pushed together with the root, and
        // the return skips the shared update below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AladinWidgetConfig config = configStore.loadConfig(appWidgetId);
            RemoteViews.RemoteCollectionItems items = buildRemoteCollectionItems(appWidgetId, config, widgetType);
            root.setRemoteAdapter(
                    R.id.stack_view,
                    items
            );
            // Shows position 0 when items exist; without a config the collection is empty and the
            // empty view stays.
            if (config != null) {
                root.setDisplayedChild(R.id.stack_view, 0);
            }
            AppWidgetManager.getInstance(appContext).updateAppWidget(appWidgetId, root);
            Diagnostics.info("widget", "Widget root updated (RemoteCollectionItems) for %s", appWidgetId);
            return;
        } else {
            Intent intent =
                    new Intent(appContext, AladinStackWidgetService.class);

            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra("org.velrolia.meteorgram.EXTRA_WIDGET_TYPE", widgetType.name());
            // Intent equality ignores extras, so using the intent's own URI form as data keeps
            // each widget's adapter intent distinct. Without it, widgets would share one factory.
            intent.setData(Uri.parse(
                    intent.toUri(Intent.URI_INTENT_SCHEME)
            ));
            root.setRemoteAdapter(R.id.stack_view, intent);
        }
        AppWidgetManager widgetManager =
                AppWidgetManager.getInstance(appContext);

        widgetManager.updateAppWidget(
                appWidgetId,
                root
        );
        Diagnostics.info("widget", "Widget view root updated for %s", appWidgetId);
    }


    /**
     * Writes to wg_<id>.png.tmp and renames it over the target, so the launcher never reads a
     * half-written PNG. If compression or the rename fails, the temp file is deleted and an
     * IOException is thrown, leaving the previous image.
     */
    private void saveWidgetBitmap(int widgetId, Bitmap bitmap) throws IOException {
        File target = getWidgetImageFile(widgetId);
        File tmp = new File(target.getParentFile(), target.getName() + ".tmp");
        boolean written;
        try (FileOutputStream out =
                     new FileOutputStream(tmp)) {

            // PNG is lossless, so the quality value of 100 has no effect on the output.
            written = bitmap.compress(
                    Bitmap.CompressFormat.PNG,
                    100,
                    out
            );
        } catch (IOException e) {
            tmp.delete();
            throw e;
        }
        if (!written || !tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("Could not write widget image " + target.getName());
        }
    }

    /**
     * Sizes the bitmap by this priority: a preferred size in dp, otherwise the widget's measured
     * dp size scaled by zoom, otherwise a 16:9 default taken from widget_width_x10 divided by 10.
     * For example, 3200px gives a default of 320x180.
     */
    private static Bitmap renderBitmap(Context context, AladinWidgetConfig config, ForecastData data, WidgetDimensions widgetDimensions, boolean landscape) {
        ContextThemeWrapper dialogThemedContext = new ContextThemeWrapper(context, R.style.AppTheme);
        WindowManager windowManager = (WindowManager) dialogThemedContext.getSystemService(Context.WINDOW_SERVICE);
        Resources resources = dialogThemedContext.getResources();
        int w, h;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWR10 = (int) (dialogThemedContext.getResources().getDimension(R.dimen.widget_width_x10) / 10.0f);
        w = screenWR10;
        h = (int) (w / 1.7777778f);
        // Lower zoom values enlarge the rendered area
        float deltaPercent = 100 - config.getWidgetZoom();
        // Zoom 100 gives 1.0, zoom 50 gives 2.0 and zoom 0 gives 3.0. For example, a 250dp width
        // at zoom 50 becomes 500dp, which is 1000px at density 2.0.
        float multWidth = deltaPercent / 50.0f + 1.0f;

        if (config.getPreferedSize() != null) {
            AladinWidgetConfig.Size size = config.getPreferedSize();
            // A preferred size ignores the zoom multiplier and the landscape flag.
            w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.w, resources.getDisplayMetrics());
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.h, resources.getDisplayMetrics());
            Diagnostics.info("widget", "Widget dimensions resolved to fixed size %dx%d", w, h);
        } else if (widgetDimensions != null) {
            if (landscape) {
                w = (int) (widgetDimensions.widthLandDp * multWidth);
                h = (int) (widgetDimensions.heightLandDp * multWidth);
            } else {
                w = (int) (widgetDimensions.widthDp * multWidth);
                h = (int) (widgetDimensions.heightDp * multWidth);
            }

            w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, resources.getDisplayMetrics());
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, resources.getDisplayMetrics());
            Diagnostics.info("widget", "Widget dimensions resolved to automatic size %dx%d", w, h);
        }

        UserLocation userLocation = config.getPlace();
        // createBitmap throws if either size is zero or negative, so the resolved dimensions must
        // be positive.
        Bitmap mutableBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mutableBitmap);
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1);
        p.setColor(Color.WHITE);
        Diagnostics.info("widget", "w=%d, h=%d, forecase=%s, userLocation=%s", w, h, data, userLocation);

        // Converts densityDpi to a scale relative to 160 dpi; for example, 480 dpi gives 3.0.
        float scale = displayMetrics.densityDpi / 160f;

        HashMap meteoNowIcons = WeatherIcons.loadWeatherIcons(dialogThemedContext.getResources());
        MeteogramRenderer renderer = new MeteogramRenderer(dialogThemedContext, c, scale, data, meteoNowIcons, userLocation, AppState.getInstance(dialogThemedContext));

        // Without a forecast or a place, the new ARGB_8888 bitmap is returned fully transparent.
        if (data != null && userLocation != null) {
            renderer.draw();
        }
        return mutableBitmap;
    }

    public void refreshAllWidgets(boolean cachedOnly) {
        Diagnostics.info("widget", "Refresh all widgets");
        // Unconfigured widgets are skipped inside updateWidgetById.
        forEachWidgetId((widgetType, widgetId) -> {
            updateWidgetById(widgetId, cachedOnly);
        });
    }

    public void refreshWidget(int id, boolean cachedOnly) {
        updateWidgetById(id, cachedOnly);
    }

    /**
     * cachedOnly only affects place resolution and prefetch, because renderWidgetImage always
     * fetches with the same arguments.
     */
    public void updateWidget(int widgetId, AladinWidgetConfig config, boolean cachedOnly) {
        resolveAndPrefetchForecast(widgetId, config, cachedOnly);
        renderWidgetImage(widgetId, config);
        updateWidgetRoot(widgetId, config.getWidgetType());
        notifyWidgetDataChanged(widgetId);
    }

    public void updateWidgetById(int widgetId, boolean cachedOnly) {
        AladinWidgetConfig config = configStore.loadConfig(widgetId);
        // A widget without a stored config is left as it is.
        if (config == null) {
            return;
        }
        updateWidget(widgetId, config, cachedOnly);
    }
}
