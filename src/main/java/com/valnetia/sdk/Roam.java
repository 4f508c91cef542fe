/*
 * Static entry point for the SDK: an initialize overload stores a shared RoamLogger, and almost
 * every other method forwards its arguments to it. Before forwarding, each call runs
 * isInitialized, which logs a not-initialized error when no manager is stored and turns the call
 * into a no-op, a null or a false instead of throwing. Permission requests bypass the manager and
 * go to PermissionRequester with the caller's Activity, gated only on initialization. Callers
 * therefore have to call initialize before anything else, or their calls are silently dropped
 * apart from the logged error.
 */
package com.valnetia.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.valnetia.sdk.builder.RoamBatchPublish;
import com.valnetia.sdk.builder.RoamTrackingMode;
import com.valnetia.sdk.callback.CompassCallback;
import com.valnetia.sdk.callback.RoamLocationCallback;
import com.valnetia.sdk.callback.TrackingCallback;
import com.valnetia.sdk.enums.LogLevel;
import com.valnetia.sdk.exception.RoamException2;
import com.valnetia.sdk.models.ErrorFactory;
import com.valnetia.sdk.networking.Logger;
import com.valnetia.sdk.util.PermissionRequester;

import java.util.Map;

@SuppressWarnings("unused")
public class Roam {
    /**
     * Distinct request codes, one per permission or settings prompt, so a result handler can tell
     * which prompt answered.
     */
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 10221;
    public static final int REQUEST_CODE_BACKGROUND_LOCATION_PERMISSION = 10222;
    public static final int REQUEST_CODE_LOCATION_ENABLED = 10225;
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 10224;
    public static final int REQUEST_CODE_ACTIVITY_RECOGNITION = 10226;
    public static final int REQUEST_CODE_PHONE_STATE = 10228;
    public static final int REQUEST_CODE_POST_NOTIFICATION = 10227;

    public static final int REQUEST_CODE_BLUETOOTH = 10229;

    public static final int REQUEST_SIGNAL_CODE_PERMISSIONS = 10230;

    public static final String EXTRA = "RoamHandler";

    /**
     * Shared manager, null until an initialize overload runs; every public method checks it
     * through isInitialized or getInstance before use.
     */
    private static RoamLogger manager;

    /**
     * Allows or disallows mock locations while tracking.
     * */
    public static void allowMockLocation(boolean b) {
        // Before initialize, the call is dropped after isInitialized logs the error, as in most
        // methods here.
        if (isInitialized()) {
            getInstance().allowMockLocation(b);
        }
    }

    /**
     * This sets the log level for the SDK log system.
     * */
    public static void setLogLevel(LogLevel logLevel) {
        if (isInitialized()) {
            getInstance().setLogLevel(logLevel);
        }
    }

    /**
     * This sets up the SDK with an API Key.
     * @param context The Application context
     * @param apiKey Your API Key
     * */
    public static void initialize(Context context, String apiKey) {
        // Both overloads replace the stored manager with RoamLogger.getInstance(context) and then
        // initialize it; this one passes a null receiver.
        manager = RoamLogger.getInstance(context);
        getInstance().initialize(apiKey, null);
    }

    public static void logger(boolean show) {
        if (isInitialized()) {
            getInstance().logger(show);
        }
    }

    /**
     * Unlike its neighbours this skips isInitialized, so before initialize it throws
     * RoamException2 from getInstance instead of logging and returning.
     */
    public static void setForegroundNotification(boolean shouldRemove, String title, String text, int icon, String ChannelID) {
        getInstance().setForegroundNotification(shouldRemove, title, text, icon, ChannelID);
    }

    /**
     * This sets up the SDK with an API Key and a BroadcastReceiver that is handed to the SDK.
     * @param context The Application Context
     * @param apiKey  Your API Key
     * @param batchReceiver The BroadcastReceiver of your app. If you don't need one,
     *                      you can call {@link Roam#initialize(Context, String)} instead.
     */
    public static void initialize(Context context, String apiKey, BroadcastReceiver batchReceiver) {
        manager = RoamLogger.getInstance(context);
        // Same steps as the two-argument overload, but batchReceiver is handed to the manager's
        // initialize.
        getInstance().initialize(apiKey, batchReceiver);
    }

    /**
     * Returns the SDK manager, throwing if the SDK has not been initialized.
     * @return RoamLogger The shared manager instance
     */
    private static RoamLogger getInstance() {
        // Every other caller checks the manager first, so only setForegroundNotification can reach
        // this throw.
        if (manager == null)
            throw new RoamException2("Roam instance can't be with null context");

        return manager;
    }

    /**
     * Starts tracking and sets a TrackingCallback that is told about the tracking state.
     * */
    public static void startTracking(TrackingCallback callback) {
        // When not initialized, two entries are logged: the not-initialized error from
        // isInitialized, then the start-tracking error.
        if (!isInitialized()) {
            Logger.log(ErrorFactory.startTrackingError());
        } else {
            getInstance().startTracking(callback);
        }
    }

    public static void startTracking(RoamTrackingMode roamTrackingMode, TrackingCallback callback) {
        // Because isInitialized runs first, a missing manager logs both errors, while an
        // initialized SDK with a null mode logs only startTrackingError.
        if (isInitialized() && roamTrackingMode != null) {
            getInstance().startTracking(roamTrackingMode, callback);
        } else {
            Logger.log(ErrorFactory.startTrackingError());
        }
    }

    public static void stopTracking(TrackingCallback callback) {
        if (isInitialized()) {
            getInstance().stopTracking(callback);
        }
    }

    public static void exportToFile() {
        if (isInitialized()) {
            getInstance().exportToFile();
        }
    }

    public static Bundle notificationReceiveHandler(Map<String, String> notificationData) {
        // Returns null instead of a Bundle when the SDK is not initialized, so callers must handle
        // null.
        if (!isInitialized()) {
            return null;
        }

        return getInstance().notificationReceiveHandler(notificationData);
    }

    /********************************************************************
     *                                                                  *
     *              INBUILT SDK CUSTOMIZATION FUNCTIONALITIES           *
     *                                                                  *
     ********************************************************************/

    public static void toggleSecurity(boolean allowScreenShot, boolean notifyUserOnMockChange,
    boolean endTrackingOnMockChange, boolean notifyUserOnConstraintFailure,
    boolean allowResumeTracking, boolean allowUnknownActivityTracking) {
        if (isInitialized()) {
            // The six flags are forwarded in the same order, with no check here.
            getInstance().toggleSecurity(allowScreenShot, notifyUserOnMockChange, endTrackingOnMockChange,
            notifyUserOnConstraintFailure, allowResumeTracking, allowUnknownActivityTracking);
        }
    }

    /**
     *
     *
     *              START OF GET CURRENT LOCATION FUNCTIONALITIES
     *
     ********************************************************************/

    public static void getCurrentLocation(RoamTrackingMode.DesiredAccuracy desiredAccuracy, int timeOutInSecs, RoamLocationCallback roamLocationCallback) {
        if(isInitialized()) {
            // Timeouts under 10 seconds are raised to 10: 3 becomes 10, 0 or negatives become 10,
            // and 30 stays 30.
            getInstance().getCurrentLocation(desiredAccuracy, Math.max(timeOutInSecs, 10), roamLocationCallback);
        }
    }

    public static void getCurrentLocation(int timeOutInSecs) {
        if(isInitialized()) {
            // Same 10-second floor; this overload passes neither an accuracy nor a callback.
            getInstance().getCurrentLocation(Math.max(timeOutInSecs, 10));
        }
    }

    public static void updateCurrentLocation(RoamTrackingMode.DesiredAccuracy desiredAccuracy, int timeOutInSecs) {
        if(isInitialized()) {
            // Applies the same 10-second timeout floor before forwarding.
            getInstance().updateCurrentLocation(desiredAccuracy, Math.max(timeOutInSecs, 10));
        }
    }

/*****************************************************************************
 *                                                                           *
 *               BATTERY AND LOCATION SERVICES METHODS                       *
 *                                                                           *
 *****************************************************************************/
    /**
     * Checks if battery optimization is enabled
     * @return Boolean value true or false
     */
    public static Boolean isBatteryOptimizationEnabled() {
        // The && short-circuits, so without a manager this returns false without calling
        // getInstance; false can mean either "not enabled" or "not initialized", as in every
        // Boolean check below.
        return isInitialized() && getInstance().isBatteryOptimizationEnabled();
    }

    public static void disableBatteryOptimization() {
        if (isInitialized()) {
            getInstance().disableBatteryOptimization();
        }
    }

    /**
     *  Checks if location is turned on
     * */
    public static Boolean checkLocationServices() {
        return isInitialized() && getInstance().checkLocationServices();
    }

    /**
     * Requests location services
     * */
    public static void requestLocationServices(Activity activity) {
        if (isInitialized()) {
            // Request methods hand the activity straight to PermissionRequester; the manager is
            // used only for the initialization check.
            PermissionRequester.requestLocationServices(activity);
        }
    }

    /**
     * Checks for POST_NOTIFICATION permission
     * */
    public static Boolean checkPostNotificationPermission() {
        return isInitialized() && getInstance().checkPostNotificationPermission();
    }

    /**
     * requests for runtime POST_NOTIFICATION permission
     * */
    public static void requestPostNotificationPermission(Activity activity) {
        if (isInitialized()) {
            PermissionRequester.requestPostNotificationPermission(activity);
        }
    }

    /**
     * Checks for background permission explicitly
     * */
    public static Boolean checkBackgroundLocationPermission() {
        return isInitialized() && getInstance().checkBackgroundLocationPermission();
    }

    /**
     * requests for background permission explicitly
     * */
    public static void requestBackgroundLocationPermission(Activity activity) {
        if (isInitialized()) {
            PermissionRequester.requestBackgroundLocationPermission(activity);
        }
    }

    /**
     * Checks for foreground permission
     * */
    public static Boolean checkLocationPermission() {
        return isInitialized() && getInstance().checkLocationPermission();
    }

    /**
     * requests for foreground location permission
     * */
    public static void requestLocationPermission(Activity activity) {
        if (isInitialized()) {
            PermissionRequester.requestLocationPermission(activity);
        }
    }

    /**
     * Checks for activity recognition permission
     * */
    public static Boolean checkActivityPermission() {
        return isInitialized() && getInstance().checkActivityPermission();
    }

    /**
     * requests for activity recognition permission
     * */
    public static void requestActivityPermission(Activity activity) {
        // Below Android 10 (API 29) this is a silent no-op with no log, since the runtime activity
        // recognition permission starts at that level.
        if (isInitialized() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionRequester.requestActivityPermission(activity);
        }
    }

    /**
     * Checks for phone state permission
     * */
    public static Boolean checkPhoneStatePermission() {
        return isInitialized() && getInstance().checkPhoneStatePermission();
    }

    /**
     * requests for phone state permission
     * */
    public static void requestPhoneStatePermission(Activity activity) {
        if (isInitialized()) {
            PermissionRequester.requestPhoneStatePermission(activity);
        }
    }

    /**
     * Checks for bluetooth permission
     * */
    public static Boolean checkBluetoothPermission() {
        return isInitialized() && getInstance().checkBluetoothPermission();
    }

    /**
     * requests for bluetooth permission
     * */
    public static void requestBluetoothPermission(Activity activity) {
        if (isInitialized()) {
            PermissionRequester.requestBluetoothPermission(activity);
        }
    }

    /**
     * Checks for signal permission
     * */
    public static Boolean checkSignalPermission() {
        return isInitialized() && getInstance().checkSignalPermission();
    }

    /**
     * requests for signal permission
     * */
    public static void requestSignalPermission(Activity activity) {
        if (isInitialized()) {
            PermissionRequester.requestSignalPermission(activity);
        }
    }
    /**
     * Checks if the SDK is initialized and logs an error if it is not
     * @return A flag if SDK is initialized or not
     * */
    private static boolean isInitialized() {
        // Logs on every failed check, so each dropped call leaves its own log entry.
        if (manager == null) {
            Logger.log(ErrorFactory.notInitializedError());
            return false;
        }

        return true;
    }

/*****************************************************************************
 *                                                                           *
 *               ROAM COMPASS OPTION FOR TRACKING                            *
 *                                                                           *
 *****************************************************************************/

    public static void enableCompass(boolean enabled) {
        if (isInitialized()) {
            getInstance().enableCompass(enabled);
        }
    }

    public static void isCompassEnabled(CompassCallback callback) {
        if (isInitialized()) {
            getInstance().isCompassEnabled(callback);
        }
    }

/*****************************************************************************
 *                                                                           *
 *               ROAM ACCURACY ENGINE                                        *
 *                                                                           *
 *****************************************************************************/

    public static void enableAccuracyEngine() {
        if (isInitialized()) {
            getInstance().enableAccuracyEngine();
        }
    }

    public static void enableAccuracyEngine(int maxLocationAccuracy) {
        if (isInitialized()) {
            // The limit is forwarded unchecked, while the no-argument overload leaves the value to
            // the manager.
            getInstance().enableAccuracyEngine(maxLocationAccuracy);
        }
    }

    public static void disableAccuracyEngine() {
        if (isInitialized()) {
            getInstance().disableAccuracyEngine();
        }
    }

    /// Sets how locations are updated while stationary
    public static void updateLocationWhenStationary(int periodSeconds) {
        if (isInitialized()) {
            // periodSeconds is forwarded as given, without the 10-second floor used for
            // current-location timeouts.
            getInstance().updateLocationWhenStationary(periodSeconds);
        }
    }

    public static void stationaryDurationCondition(int thresholdMinutes) {
        if (isInitialized()) {
            // thresholdMinutes is likewise forwarded without any range check.
            getInstance().stationaryDurationCondition(thresholdMinutes);
        }
    }

    public static void setConfig(boolean autoPublish, int tripMode, RoamBatchPublish batchPublish) {
        if (isInitialized()) {
            getInstance().setConfig(autoPublish, tripMode, batchPublish);
        }
    }

    public static void setConfig(boolean tripActive, RoamBatchPublish batchPublish) {
        if (isInitialized()) {
            getInstance().setConfig(tripActive, batchPublish);
        }
    }

    public static void offlineLocationTracking(boolean enable) {
        if (isInitialized()) {
            getInstance().offlineLocationTracking(enable);
        }
    }

    public static void setTrackingInAppState(RoamTrackingMode.AppState appState) {
        if (isInitialized()) {
            getInstance().setTrackingInAppState(appState);
        }
    }

    public static Boolean isLocationTracking() {
        return isInitialized() && getInstance().isLocationTracking();
    }

}
