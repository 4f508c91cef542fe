/*
 * Starts the tracking SDK from an Application. init checks its arguments, sets up DeviceServices
 * unless the application is an SdkApplication, creates a main-thread Handler and posts the
 * TrackingController start 50 ms later. scheduleUpdate posts to that same handler, so init must
 * have run before it. currentId reports the device id once the controller is up.
 */
package de.zenrevan;

import android.app.Application;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class Bootstrap {
    public static final boolean DEBUG = BuildFlags.DEBUG;
    public static final Date BUILD_DATE;
    private static boolean pendingUpdate;
    private static Icon icon;
    private static Handler handler;

    static {
        Date build_DATE;
        try {
            build_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse("2025-10-09 16:17:19");
        } catch (Throwable t) {
            build_DATE = new Date();
        }
        BUILD_DATE = build_DATE;
    }

    public static Icon getIcon() {
        return Bootstrap.icon;
    }

    private static void initInternal(final Application application, final String appId, final String appKey, final Class mainService, final Class activityService, final Class jobService) {
        try {
            TrackingController.start(appKey, new TrackingController.ServiceClasses(mainService, activityService, jobService));
            Logger.debug("MCsrvCtrl", "initialized");
        } catch (Throwable e) {
            Logger.errorThrowable("NCmqHelper", e);
        }
    }

    public static String currentId() {
        // Returns null until TrackingController is initialized, so callers must cope with a
        // missing id.
        if (!TrackingController.isInitialized()) {
            return null;
        }
        return TrackingController.get().getDeviceId();
    }

    public static void init(final Application application, final String appId, final String appKey, final Class mainService, final Class activityService, final Class jobService) {
        if (application == null || FileTools.isNullOrEmpty(appId) || FileTools.isNullOrEmpty(appKey)) {
            throw new IllegalArgumentException("MQ: Invalid paramters!");
        }
        if (!(application instanceof SdkApplication)) {
            DeviceServices.init(application, appId, "6.5.2");
        }
        Bootstrap.handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = () -> initInternal(application, appId, appKey, mainService, activityService, jobService);
        Bootstrap.handler.postDelayed(runnable, 50L);
    }

    public static void scheduleUpdate(final boolean b) {
        final Runnable runnable = () -> {
            // The flag becomes true only when the controller is initialized and setActive reports
            // true. It is passed to onCoreUpdate and then cleared, so each posted update reports
            // only its own result.
            Bootstrap.pendingUpdate |= (TrackingController.isInitialized() && TrackingController.get().setActive(b));
            TrackingController.get().onCoreUpdate(Bootstrap.pendingUpdate);
            Bootstrap.pendingUpdate = false;
        };
        Bootstrap.handler.postDelayed(runnable, 50L);
    }
}
