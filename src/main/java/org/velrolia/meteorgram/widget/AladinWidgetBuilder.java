/*
 * Builds and refreshes the home-screen widgets. For each widget id it resolves the place,
 * re-reading the device location when needed, and gets a forecast. It renders a chart bitmap into
 * a PNG in the app cache and pushes RemoteViews in which a stack view shows one item per chart
 * type, each displaying that PNG through a FileProvider URI. updateAndNotifyWidget drives the main
 * path: loadDataForWidget, generateBitmaps, updateWidgetRoot, then notifyWidget. The image file is
 * therefore written before the items that point at it are built. Widget configs are read from and
 * saved to AladinWidgetConfigStorage keyed by widget id, and every service call here uses
 * blockingGet, so the caller's thread waits for it.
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

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.velrolia.lib.CompatPendingIntent;
import org.velrolia.lib.widget.WidgetDimensions;
import org.velrolia.meteorgram.AppState;
import org.velrolia.meteorgram.ForecastData;
import org.velrolia.meteorgram.ForecastService;
import org.velrolia.meteorgram.LocationService;
import org.velrolia.meteorgram.MeteorgramActivity;
import org.velrolia.meteorgram.PlacesSearchService;
import org.velrolia.meteorgram.R;
import org.velrolia.meteorgram.UserLocation;
import org.velrolia.meteorgram.WeatherIcons;
import org.velrolia.meteorgram.WidgetChart;
import org.velrolia.meteorgram.common.DiagnosticsLogger;

import timber.log.Timber;

public class AladinWidgetBuilder  {

    /**
     * Sixteen to nine, used only to derive the default height from the default width, e.g. a 320
     * px width gives 320 / 1.7777778 = 180 px.
     */
    public static final float DEFAULT_WIDGET_ASPECT_RATIO = 1.7777778f;
    /***
     * Actions for receiver
     */
    public static final String ACTION_WIDGET_CLICK = "org.velrolia.meteorgram.ACTION_WIDGET_CLICK";

    /***
     * Intent extras
     */
    public static final String EXTRA_CLICK_TYPE = "org.velrolia.meteorgram.EXTRA_CLICK_TYPE";
    /**
     * Carries widgetType.name() to AladinStackWidgetService on devices below Android S, so the
     * service knows which layout family the widget uses.
     */
    public static final String EXTRA_WIDGET_TYPE = "org.velrolia.meteorgram.EXTRA_WIDGET_TYPE";
    public static final String EXTRA_MAIN_VIEW = "org.velrolia.meteorgram.EXTRA_MAIN_VIEW";

    // forecast ttl is one hour
    private static final long FORECAST_TTL = 1000 * 60 * 60;

    /**
     * Created lazily by getInstance and returned to every later caller.
     */
    private static AladinWidgetBuilder INSTANCE;

    private final Context context;
    private final AladinWidgetConfigStorage storage;
    private final LocationService locationService;
    private final ForecastService forecastService;
    /**
     * Used by loadDataForWidget to re-resolve places that follow the device's current position.
     */
    private PlacesSearchService placesSearchService;

    /**
     * Picks the bitmap size in priority order: a fixed preferred size in dp from the config, else
     * the launcher-reported dimensions scaled by the zoom factor, else the default from the
     * widget_width_x10 resource and DEFAULT_WIDGET_ASPECT_RATIO. The bitmap is returned even when
     * nothing is drawn, so callers always get a canvas of the resolved size.
     */
    private static Bitmap renderWidgetBitmap(Context c, AladinWidgetConfig config, ForecastData forecast, WidgetDimensions dimensions, boolean landscape) {
        Timber.d("Rendering widget");

        ContextThemeWrapper context = new ContextThemeWrapper(c, R.style.AppTheme);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Resources r = context.getResources();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // The resource stores ten times the default width, so dividing by 10 yields the default
        // width in pixels.
        float dimensionUnit = r.getDimension(R.dimen.widget_width_x10) / 10;
        int w = (int) dimensionUnit;
        int h = (int) (w / DEFAULT_WIDGET_ASPECT_RATIO);

        // Maps zoom to a multiplier on the logical canvas: zoom 100 gives 1.0, zoom 50 gives 2.0,
        // zoom 0 gives 3.0. A lower zoom means a larger canvas for the same widget, so the chart
        // appears smaller. Only the automatic-size branch uses it.
        float customDim = (100 - config.getWidgetZoom()) / 50f + 1;
        if (config.getPreferedSize() != null) {
            AladinWidgetConfig.Size size = config.getPreferedSize();
            w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.w, r.getDisplayMetrics());
            h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.h, r.getDisplayMetrics());
            DiagnosticsLogger.i("widget", "Widget dimensions resolved to fixed size %dx%d", w, h);
        } else {
            if (dimensions != null) {
                int widthDp = landscape ? dimensions.widthLandDp : dimensions.widthDp;
                int heightDp = landscape ? dimensions.heightLandDp : dimensions.heightDp;

                // Compound assignment truncates the float product back to int, e.g. 250 dp * 1.5 =
                // 375, but 251 dp * 1.5 = 376.5 becomes 376.
                widthDp *= customDim;
                heightDp *= customDim;
                w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, r.getDisplayMetrics());
                h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, r.getDisplayMetrics());
                DiagnosticsLogger.i("widget", "Widget dimensions resolved to automatic size %dx%d", w, h);
            }
        }

        UserLocation userLocation = config.getPlace();
        // Bitmap.createBitmap requires both width and height to be above zero, so the size chosen
        // above must stay positive.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.WHITE);
        DiagnosticsLogger.i("widget", "w=%d, h=%d, forecase=%s, userLocation=%s",
                w, h, forecast, userLocation);
        int screenDensity = displayMetrics.densityDpi;
        // Scale relative to the 160 dpi baseline, e.g. a 480 dpi screen gives 3.0.
        float scaleNormalDensity = (float)screenDensity/160f;

        HashMap<String, Bitmap> mWeatherIcons = WeatherIcons.loadWeatherIcons(context.getResources());
        WidgetChart chart = new WidgetChart(context, canvas, scaleNormalDensity,
                forecast, mWeatherIcons, userLocation, AppState.getInstance(context));
        // The chart is built in every case, but it only draws when both a forecast and a place
        // exist; otherwise the bitmap stays fully transparent.
        if (forecast != null && userLocation != null) {
            chart.draw();
        }
        return bitmap;
    }

    /**
     * Only the portrait layout is rendered. The forecast is fetched through the service again, and
     * an I/O failure is logged and swallowed, so the widget keeps showing whatever file was
     * written before, if any.
     */
    private void generateBitmaps(int appWidgetId, AladinWidgetConfig config) {
        WidgetDimensions dimensions = WidgetDimensions.fromAppWidget(context, appWidgetId);
        DiagnosticsLogger.i("widget", "Rendering for dimensions %s", dimensions);
        ForecastData forecast = (ForecastData) forecastService.fetchForecast(config.getPlace(), false).blockingGet();
        Bitmap portraitBitmap = renderWidgetBitmap(context, config, forecast,
                dimensions, false);

        try {
            writeWidgetImageToCache(appWidgetId, portraitBitmap);
        } catch (IOException e) {
            DiagnosticsLogger.e(e, "widget", "Error writing widget image");
        }
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Try-with-resources closes the
     * stream even when compress throws.
     */
    private void writeWidgetImageToCache(int appWidgetId, Bitmap img) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(getWidgetImageFile(appWidgetId))) {
            img.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }

    /**
     * Writer and reader share this path, e.g. widget id 42 maps to cache/widget/wg_42.png. The
     * directory is created on demand because the cache directory may have been cleared.
     */
    private File getWidgetImageFile(int appWidgetId) {
        File widgetImageDir = new File(context.getCacheDir(), "widget");
        if (!widgetImageDir.exists()) widgetImageDir.mkdirs();
        File widgetImageFile = new File(widgetImageDir, "wg_" + appWidgetId + ".png");
        return widgetImageFile;
    }

    /**
     * The authority is the package name plus .fileprovider. getUriForFile throws
     * IllegalArgumentException when the file lies outside the paths configured for that provider.
     */
    private Uri getFileUri(File widgetImageFile) {
        return FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileprovider", widgetImageFile);
    }

    /**
     * Item ids are the chart indexes 0 to 3, matching the child index passed to setDisplayedChild.
     * A null config yields an empty collection, so the stack's empty view appears instead.
     */
    private RemoteViews.RemoteCollectionItems buildCollectionItems(int appWidgetId, @Nullable AladinWidgetConfig config,
                                                                   WidgetType widgetType) {
        RemoteViews.RemoteCollectionItems.Builder builder = new RemoteViews.RemoteCollectionItems.Builder()
                .setHasStableIds(true)
                .setViewTypeCount(6);
        if (config == null) {
            return builder.build();
        }
        ChartType[] chartTypes = ChartType.values();
        // At most four items are built; the extra bound stops early if ChartType has fewer than
        // four values.
        for (int i = 0; i < 4; i++) {
            if (i >= chartTypes.length) break;
            RemoteViews remoteViews = getWidgetUIUpdate(appWidgetId, config, chartTypes[i]);
            builder.addItem(i, remoteViews);
        }
        return builder.build();
    }

    /**
     * On Android N and later, the check reports whether the user has unlocked the device since
     * boot; older releases have no such locked phase, so the method returns true.
     */
    private boolean isUserUnlocked() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            UserManager um = (UserManager)context.getSystemService(Context.USER_SERVICE);
            return um != null && um.isUserUnlocked();
        }
        return true;
    }

    private void updateWidgetRoot(int appWidgetId, WidgetType widgetType) {
        DiagnosticsLogger.i("widget", "updateWidgetRoot widgetId=%d, widgetType=%s", appWidgetId, widgetType);
        // While the user is still locked, only the loading layout is pushed, and config storage
        // and image files are not touched.
        if (!isUserUnlocked()) {
            DiagnosticsLogger.i("widget",
                    "user is not unlocked, we render loading layout for widgetId=%d, widgetType=%s",
                    appWidgetId, widgetType);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), widgetType.loadingLayout);
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);
            return;
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                widgetType.stackLayout);

        // Shown by the launcher whenever the adapter supplies no items.
        remoteViews.setEmptyView(R.id.stack_view, R.id.empty_view);

        // template to handle the click listener for each item
        Intent clickIntentTemplate = new Intent(context, AladinWidgetReceiver.class);
        clickIntentTemplate.setAction(ACTION_WIDGET_CLICK);
        clickIntentTemplate.putExtra(EXTRA_CLICK_TYPE, WidgetClickType.GO_TO_APP.name());
        // Using the widget id as request code keeps each widget's PendingIntent distinct. The
        // template must be mutable so the fill-in intents set per item in getWidgetUIUpdate can
        // merge their extras, such as the widget id.
        PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context, appWidgetId,
                clickIntentTemplate,
                PendingIntent.FLAG_MUTABLE);
        remoteViews.setPendingIntentTemplate(R.id.stack_view, clickPendingIntentTemplate);

        // empty state action
        Intent launchIntent = new Intent(context, MeteorgramActivity.class);
        // Immutable because nothing is filled in; tapping the empty state just opens the main
        // activity.
        PendingIntent launchAppPIntent = CompatPendingIntent.getActivity(context, appWidgetId, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.empty_view, launchAppPIntent);

        // From Android S the items are built right here, which calls getWidgetUIUpdate once per
        // chart. Older releases bind AladinStackWidgetService as the adapter instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AladinWidgetConfig config = storage.getWidgetConfiguration(appWidgetId);
            RemoteViews.RemoteCollectionItems items = buildCollectionItems(appWidgetId, config, widgetType);
            remoteViews.setRemoteAdapter(R.id.stack_view, items);
            if (config != null) {
                // Resets the stack to the first chart after the items are replaced.
                remoteViews.setDisplayedChild(R.id.stack_view, 0);
            }
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);
            DiagnosticsLogger.i("widget", "Widget root updated (RemoteCollectionItems) for %s", appWidgetId);
        } else {
            // data source
            Intent serviceIntent = new Intent(context, AladinStackWidgetService.class);
            // Add the app widget ID to the intent extras.
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            serviceIntent.putExtra(EXTRA_WIDGET_TYPE, widgetType.name());
            // Intent equality ignores extras, so writing the intent's own URI into its data makes
            // the adapter intent of each widget id compare unequal, and each widget gets its own
            // factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(R.id.stack_view, serviceIntent);

            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);
            DiagnosticsLogger.i("widget", "Widget view root updated for %s", appWidgetId);
        }
    }

    private void updateWidgetFlipperState(int appWidgetId, WidgetType widgetType, ChartType displayedChild) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                widgetType.stackLayout);
        remoteViews.setDisplayedChild(R.id.stack_view, displayedChild.ordinal());
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
        Timber.d("Widget view flipper state updated for %s", appWidgetId);
    }

    /**
     * Asks the adapter behind stack_view to reload its items, so the freshly written image is
     * picked up.
     */
    private void notifyWidget(int appWidgetId) {
        DiagnosticsLogger.i("widget", "Refresh widget %s", appWidgetId);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        widgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view);
    }

    /**
     * A place that follows the device's position is re-resolved when afap is false, or when afap
     * is true but no grid point is known yet; fixed places are left as they are. In afap mode a
     * cached forecast is tried first; on a miss, or outside afap mode, the forecast is fetched.
     */
    private void loadDataForWidget(int appWidgetId, AladinWidgetConfig config, boolean afap) {

        boolean changed = false;
        UserLocation place = config.getPlace();
        if (place.isActualPosition() && (place.getGridPoint() == null || !afap)) {
            // realtime update
            UserLocation updatedPlace = (UserLocation) placesSearchService.observeUserLocation(LocationService.LocationOptions.highAccuracyOptions()).blockingGet();
            // A missing previous coordinate counts as a change; otherwise only a differing 2D
            // position replaces the place.
            if (place.getLonLatPoint() == null || !place.getLonLatPoint().equals2d(updatedPlace.getLonLatPoint())) {
                config.setPlace(updatedPlace);
                place = updatedPlace;
                DiagnosticsLogger.i("widget", "Resolved new place: %s", place);
                changed = true;
            } else {
                DiagnosticsLogger.i("widget", "Seems place does not changed");
            }

        } else {
            DiagnosticsLogger.i("widget", "Just fixed place");
        }

        ForecastData forecast = null;
        if (afap) {
            /**
             * in "always forecast if possible" mode, we use cached forecast if one is there
             */
            forecast = (ForecastData) forecastService.getCachedForecast(place).blockingGet();
            if (forecast != null) {
                DiagnosticsLogger.i("widget", "in AFAP mode, we will use cached forecast data (forecastTime: %s)",
                        forecast.getForecastTime());
            }
        }

        if (forecast == null) {
            forecast = (ForecastData) forecastService.fetchForecast(place, false).blockingGet();
            DiagnosticsLogger.i("widget", "forecast cache missed, we will use fetched forecast data (forecastTime: %s)",
                    forecast.getForecastTime());
        }

        // The config is saved only when the place changed and only after the forecast step; if a
        // blocking call throws, nothing is stored.
        if (changed) {
            storage.saveWidgetConfiguration(appWidgetId, config);
            DiagnosticsLogger.i("widget", "Saving widget config");
        }
    }

    /**
     * Only the activity resolved as the default home app receives read access to the URIs. If no
     * single default resolves, no permission is granted and the launcher may fail to load the
     * image.
     */
    private void grantUriToLaunchers(Uri... uris) {
        String launcherName = null;

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo;

        // From Android Tiramisu the flags are passed as a ResolveInfoFlags object; older releases
        // take the plain int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PackageManager.ResolveInfoFlags resolveInfoFlags =
                    PackageManager.ResolveInfoFlags.of( PackageManager.MATCH_DEFAULT_ONLY);
            resolveInfo =
                    context.getPackageManager().resolveActivity(launcherIntent, resolveInfoFlags);
        } else {
            // deprecated API on newer versions
            resolveInfo = context.getPackageManager().resolveActivity(
                    launcherIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
        }

        if (resolveInfo != null && resolveInfo.activityInfo != null &&
                resolveInfo.activityInfo.packageName != null) {
            launcherName = resolveInfo.activityInfo.packageName;
            for (Uri uri : uris) {
                DiagnosticsLogger.i("widget", "granting read permission for %s to %s",
                        uri.toString(), launcherName);
                context.grantUriPermission(launcherName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            }
        } else {
            DiagnosticsLogger.i("widget", "launcherName was null, did not set permissions");
        }
    }

    /**
     * Loads widget config from storage and updates it, renders new widget
     * and notifies widget manager about changes
     */
    public void updateAndNotifyWidget(int appWidgetId, boolean afap) {
        // A widget without a stored config, for example one not yet configured, is skipped
        // silently.
        AladinWidgetConfig widgetConfiguration = storage.getWidgetConfiguration(appWidgetId);
        if (widgetConfiguration != null) {
            updateAndNotifyWidget(appWidgetId, widgetConfiguration, afap);
        }
    }

    /**
     * The order matters: the place must be settled before rendering, and the PNG must exist before
     * updateWidgetRoot builds items that look for it.
     */
    public void updateAndNotifyWidget(int appWidgetId, AladinWidgetConfig config, boolean afap) {
        loadDataForWidget(appWidgetId, config, afap);
        generateBitmaps(appWidgetId, config);
        updateWidgetRoot(appWidgetId, config.getWidgetType());
        notifyWidget(appWidgetId);
    }

    /**
     * With a null config the place is read from storage for the same id. The image is set only
     * when the cached PNG exists; otherwise the layout's own image view content stays.
     */
    public RemoteViews getWidgetUIUpdate(int appWidgetId, @Nullable AladinWidgetConfig config, ChartType chartType) {
        Timber.d("widget: getWidgetUIUpdate() widgetId=%d", appWidgetId);
        UserLocation place = config == null ? storage.getWidgetConfiguration(appWidgetId).getPlace() : config.getPlace();
        ForecastData forecast = (ForecastData) forecastService.getForecast(place).blockingGet();

        RemoteViews remoteViews;
        remoteViews =
                new RemoteViews(context.getPackageName(),  R.layout.aladin_widget_measured);

        File widgetImageFile = getWidgetImageFile(appWidgetId);
        DiagnosticsLogger.i("widget", "Widget file %s exists=%s size=%d", widgetImageFile.getAbsolutePath(),
                widgetImageFile.exists(),
                widgetImageFile.exists() ? widgetImageFile.length() : -1);
        if (widgetImageFile.exists()) {
            Uri fileUri = getFileUri(widgetImageFile);
            // query parameter forces the launcher to reload the image
            Uri uri = fileUri.buildUpon()
                    .appendQueryParameter("v", String.valueOf(System.currentTimeMillis()))
                    .build();
            // Both the plain and the versioned URI are granted, since the launcher loads the
            // versioned one.
            grantUriToLaunchers(fileUri, uri);
            remoteViews.setImageViewUri(R.id.widgetImageView, uri);
            DiagnosticsLogger.i("widget", "set %s to remote view's bitmap", uri.toString());
         }

        Intent clickIntent = new Intent(context, AladinWidgetReceiver.class);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.putExtra(EXTRA_CLICK_TYPE, WidgetClickType.GO_TO_APP.name());
        int buttonId;
        buttonId = R.id.widgetTapOpen;
        // This fill-in intent is merged into the template set in updateWidgetRoot, adding the
        // widget id and the click type to the broadcast.
        remoteViews.setOnClickFillInIntent(buttonId, clickIntent);

        return remoteViews;
    }

    /**
     * When reconfiguring, an existing config keeps its type and zoom and only the place is
     * replaced; a new config takes the type's default zoom.
     */
    public void createNewWidget(int appWidgetId, UserLocation userLocation, WidgetType widgetType) {
        Timber.d("Create new widget %s for place %s", appWidgetId, userLocation);

        AladinWidgetConfig config = storage.getWidgetConfiguration(appWidgetId);
        if (config == null) {
            config = new AladinWidgetConfig();
            config.setWidgetType(widgetType);
            config.setWidgetZoom(widgetType.defaultZoom);
        }
        config.setPlace(userLocation);
        storage.saveWidgetConfiguration(appWidgetId, config);

        // Places tied to the current position need live fixes, so the location service is asked to
        // request updates.
        if (userLocation.isActualPosition()) {
            LocationService.getInstance().requestUpdatesIfPermitted();
        }
    }

    /**
     * Runs the full update for every placed widget of every type, passing the same afap flag to
     * each.
     */
    public void refreshAllWidgets(boolean afap) {
        DiagnosticsLogger.i("widget", "Refresh all widgets");
        forAllActiveWidgets((t, id) -> updateAndNotifyWidget(id, afap));
    }

    public void refreshWidget(int appWidgetId, boolean afap) {
        updateAndNotifyWidget(appWidgetId, afap);
    }

    /**
     * Looks up the ids for each WidgetType's provider class; a type with no placed widgets
     * contributes an empty array.
     */
    private void forAllActiveWidgets(WidgetCallback callback) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (WidgetType widgetType : WidgetType.values()) {
            ComponentName componentName = new ComponentName(context, widgetType.providerClass);
            int[] ids = appWidgetManager.getAppWidgetIds(componentName);

            for (int appWidgetId : ids) {
                callback.doForWidgets(widgetType, appWidgetId);
            }
        }
    }

    /**
     * Only widgets whose place follows the device position are queued, each as an immediate worker
     * job rather than being rendered on this thread.
     */
    private void scheduleAllLocationBasedWidgetsRefreshForNow() {
        DiagnosticsLogger.i("widget", "scheduleAllLocationBasedWidgetsRefreshForNow()");
        forAllActiveWidgets((t, id) -> {
            AladinWidgetConfig config = storage.getWidgetConfiguration(id);
            if (config != null && config.getPlace() != null && config.getPlace().isActualPosition()) {
                AladinRefreshWidgetsWorker.scheduleRefreshNow(context, id, true, false);
            }
        });
    }

    //region Provider methods

    public void receivedLocationUpdate(@Nullable Location location) {
        DiagnosticsLogger.i("widget", "Receiver widget location update %s ", location);

        LocationService locationService = LocationService.getInstance();
        // The location is stored before any refresh is scheduled.
        locationService.saveLocation(location);

        // Failures while scheduling are logged and swallowed, so a location update never
        // propagates an exception to its caller.
        try {
            scheduleAllLocationBasedWidgetsRefreshForNow();
        } catch (Exception e) {
            Timber.d(e, "Error refreshing widgets on location update");
        }
    }

    /**
     * Removes the stored config of each deleted id.
     */
    public void onDeleted(int[] appWidgetIds, WidgetType widgetType) {
        Timber.d("Provider DELETE %s ", Arrays.toString(appWidgetIds));
        for (int appWidgetId : appWidgetIds) {
            storage.deleteWidget(context, appWidgetId);
        }
    }
    //endregion

    public static AladinWidgetBuilder getInstance(Context context) {
        // Only the first caller's context is used, and only its application context is kept.
        if (INSTANCE == null) {
            INSTANCE = new AladinWidgetBuilder(context);
        }
        return INSTANCE;
    }

    public AladinWidgetBuilder(Context context) {
        // Keeping the application context lets the long-lived singleton avoid holding an activity
        // or receiver context.
        this.context = context.getApplicationContext();
        storage = AladinWidgetConfigStorage.getInstance(this.context);
        locationService = LocationService.getInstance();
        forecastService = ForecastService.getInstance();
        placesSearchService = PlacesSearchService.getInstance();
    }

    /**
     * Sent as name() strings in EXTRA_CLICK_TYPE; this class only ever sends GO_TO_APP.
     */
    public enum WidgetClickType {
        CHANGE_CHART_TYPE,
        GO_TO_SETTINGS,
        GO_TO_APP
    }

    /**
     * Callback for forAllActiveWidgets, called once per placed widget together with its type.
     */
    interface WidgetCallback {
        void doForWidgets(WidgetType widgetType, int appWidgetId) ;
    }
}
