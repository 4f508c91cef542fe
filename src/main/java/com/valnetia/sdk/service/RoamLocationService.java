/*
 * Runs location tracking as an Android service and turns raw fixes into published locations.
 * onCreate wires the helpers, starts location requests through resetTracking, may go foreground,
 * starts activity detection and registers the broadcast receivers. Each fix reaches
 * onLocationChanged, which may first gather an initial sequence and run the enabled checks, then
 * passes through processLocation and handleLocation. From there CUSTOM mode goes to its own path,
 * and other modes go through the accuracy buffer and dispatchLocation, which can retune the
 * distance filter or publish the fix as moving or stopped. Activity broadcasts change the
 * stationary flag, the moving-state string and the stationary monitor, and these share fields with
 * the fix path, such as distanceThreshold, awaitingConfirmation and the pending buffer.
 */
package com.valnetia.sdk.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import com.valnetia.sdk.RoamLogger;
import com.valnetia.sdk.builder.RoamTrackingMode;
import com.valnetia.sdk.core.BootHandler;
import com.valnetia.sdk.core.GeofenceHandler;
import com.valnetia.sdk.core.batch.BatchManager;
import com.valnetia.sdk.core.detection.ActivityDetector;
import com.valnetia.sdk.core.gps.GpsController;
import com.valnetia.sdk.core.gps.GpsScheduler;
import com.valnetia.sdk.core.gps.LocationListener;
import com.valnetia.sdk.core.gps.LocationRequestManager;
import com.valnetia.sdk.core.gps.MotionMonitor;
import com.valnetia.sdk.core.gps.NoiseFilter;
import com.valnetia.sdk.enums.LogLevel;
import com.valnetia.sdk.exception.RoamException;
import com.valnetia.sdk.models.ErrorFactory;
import com.valnetia.sdk.models.LocationUtils;
import com.valnetia.sdk.models.RoamError;
import com.valnetia.sdk.networking.Logger;
import com.valnetia.sdk.persistence.LocalStore;
import com.valnetia.sdk.persistence.database.LogDatabase;
import com.valnetia.sdk.util.LocationChecks;
import com.valnetia.sdk.util.NotificationUtils;
import com.valnetia.sdk.util.PermissionRequester;
import com.valnetia.sdk.util.ProviderReceiver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * The service passes itself as the LocationListener to both LocationRequestManager and
 * MotionMonitor, so fixes and errors from either come back to onLocationChanged and onError.
 */
public class RoamLocationService extends Service implements LocationListener {

    // Lets the first location in CUSTOM mode pass with a relaxed accuracy limit
    private static boolean firstSingleLocationRequest = true;

    /**
     * Created in onCreate once the context is set. It is used by time-based CUSTOM tracking, by
     * handleCustomMode and by dispatchLocation.
     */
    private NoiseFilter noiseFilter;

    /**
     * Pairs a fix with the accuracy argument that came with it, so the priority queue can order
     * buffered fixes and still return the accuracy value that was passed in.
     */
    private static class QueuedLocation {
        final Location location;
        final float accuracy;

        QueuedLocation(Location location, float accuracy) {
            this.location = location;
            this.accuracy = accuracy;
        }
    }

    private LocalStore preferences;
    private BootHandler locationHandler;
    private ProviderReceiver providerReceiver;
    private ActivityReceiver activityReceiver;
    private LocationRequestManager locationProvider;
    /**
     * The instance built in onCreate. updateStationaryState starts and stops it, while
     * handleActivityUpdate uses GpsScheduler.getInstance instead, and onDestroy stops both.
     */
    private GpsScheduler stationaryMonitor;
    private MotionMonitor activityMonitor;
    /**
     * A persistent log store that is separate from RoamLogger. Discard decisions, filter changes
     * and lifecycle events are written here.
     */
    private LogDatabase logger;

    /**
     * The distance filter most recently passed to requestUpdates. It starts at 0, and
     * dispatchLocation re-requests updates whenever a newly computed filter differs from it.
     */
    private int distanceThreshold = 0;
    private Context context;
    /**
     * Set when a stale or inaccurate fix triggers a fresh request, so the next such fix is
     * accepted instead of asking again. handleLocation clears it.
     */
    private boolean awaitingConfirmation = false;

    /**
     * True while this class considers the stationary monitor stopped. It lets
     * updateStationaryState start the monitor only on the change to false, so repeated still
     * broadcasts do not restart it.
     */
    private boolean stationaryActive = true;
    /**
     * Holds "stop" or "moving" as set by verifyMovingState, and is read only by the movement
     * consistency check. shouldDiscardLocation declares a local variable with the same name that
     * hides this field.
     */
    private String movementState = "stop";

    /**
     * A raw map from each buffered fix to its accuracy argument. Keys are Location objects, so
     * handing in the same object twice overwrites its entry.
     */
    private final Map pendingLocations = new HashMap<>();

    // Initial 5 locations store
    private final ArrayList initialLocations = new ArrayList<>(5);

    // Helps quickly pick the most accurate location among those received during a burst or delay.
    private final PriorityQueue accuracyQueue = new PriorityQueue<>(6, new Comparator() {
        /**
         * Compare two locations based on its accuracy.
         *
         * @param c1 Location 1
         * @param c2 Location 2
         * @return Returns 1 (that is greater than) or -1 (that is less than) or 0 (which is equal).
         */
        public int compareAccuracy(QueuedLocation c1, QueuedLocation c2) {
            // Orders by the fix's own getAccuracy rather than the stored accuracy field. Because
            // PriorityQueue keeps the smallest element at its head, peek returns the smallest
            // radius, which is the most accurate fix.
            return Float.compare(c1.location.getAccuracy(), c2.location.getAccuracy());
        }

        @Override
        public int compare(Object first, Object second) {
            // The comparator is raw, so any element that is not a QueuedLocation would throw
            // ClassCastException here.
            return compareAccuracy((QueuedLocation) first, (QueuedLocation) second);
        }
    });

    /**
     * Function to check if the location discard criteria is true or not.
     *
     * @param location Received location update.
     * @return Returns true or false.
     */
    private boolean shouldDiscardLocation(Location location) {
        // Any exception, such as a missing last stored location, ends in the catch, and the fix is
        // kept, not discarded.
        try {
            // The reported speed is converted and then truncated to a whole number. It only
            // decides whether the fix counts as stopped for the fresh-fix request below.
            float currentSpeed = (int) LocationUtils.convertSpeed(location.getSpeed());
            float speed;
            float difference;
            float diifInSecond;
            LocationUtils.MovementState movementState;
            if (Math.round(currentSpeed) == 0) {
                movementState = LocationUtils.MovementState.Stop;
            } else {
                movementState = LocationUtils.MovementState.Moving;
            }
            // The elapsed milliseconds between this fix and the last stored one. It is negative
            // when this fix is older than that one.
            difference = location.getTime() - preferences.getLastLocation().getTime();
            diifInSecond = difference / 1000;
            // The implied speed is the distance to the last fix divided by the elapsed seconds,
            // then converted and truncated. For example, 100 m over 1000 ms gives 100 per second
            // before conversion. A zero gap divides by zero in float, giving infinity or NaN
            // instead of throwing.
            speed = (int) LocationUtils.convertSpeed(location.distanceTo(preferences.getLastLocation()) / diifInSecond);
            // Only fixes less than 1500 ms after the last one can be discarded. For example, a gap
            // of 1200 ms with an implied converted speed of 400 is discarded, while a gap of 2000
            // ms is never discarded whatever the speed.
            if (difference < 1500) {
                if (speed > 350) {

                    // The jump looks too fast, yet the fix itself reports no speed, so a fresh fix
                    // is requested in addition to the discard.
                    if (movementState == LocationUtils.MovementState.Stop) {
                        locationProvider.requestFreshLocation();
                    }
                    // A true result does not drop the fix. Callers pass it on to publishLocation
                    // as the isDiscard argument.
                    logger.log("Discard location: true--" + difference + "--" + speed);
                    return true;
                } else {

                    logger.log("Discard location: false--" + difference + "--" + speed);
                    return false;
                }
            }
            logger.log("Discard location: false--" + difference + "--" + speed);
            return false;
        } catch (Exception ignored) {
            logger.log("Discard location: false");
            return false;
        }
    }

    /**
     * Function to change the tracking state of SDK.
     */
    private void resetTracking() {
        // With the movement check enabled, tracking restarts with an initial sequence: the
        // collected fixes are emptied, the flag is set and activityMonitor is started with 5.
        // Otherwise the same steps as resetDistanceFilter run.
        if (preferences.isMovementCheckEnabled()) {
            initialLocations.clear();
            preferences.setInitialSequence(true);
            activityMonitor.start(5);
        } else {
            if (preferences.isAdaptiveTracking()) {
                GpsController.getInstance(context).startUpdates();
            }
            // Time-based tracking reuses the current distanceThreshold, which is still 0 on the
            // first call from onCreate.
            if (preferences.getTimeInterval() > 0) {
                // Only set fixed displacement for time-based tracking
                locationProvider.requestUpdates(preferences.getTimeInterval(), distanceThreshold);
            } else {
                // Allow dynamic distance changes for distance-based tracking
                distanceThreshold = LocationUtils.getDefaultDistanceFilter(preferences, 0);
                // The default filter is stored before the request, so dispatchLocation later
                // compares against the value actually in use.
                locationProvider.requestUpdates(0, distanceThreshold);
            }
        }
    }

    /**
     * Called after an initial sequence passes, to move from the activityMonitor fixes to regular
     * update requests.
     */
    private void resetDistanceFilter() {
        if (preferences.isAdaptiveTracking()) {
            GpsController.getInstance(context).startUpdates();
        }
        if (preferences.getTimeInterval() > 0) {
            // Only set fixed displacement for time-based tracking
            locationProvider.requestUpdates(preferences.getTimeInterval(), distanceThreshold);
        } else {
            // Allow dynamic distance changes for distance-based tracking
            distanceThreshold = LocationUtils.getDefaultDistanceFilter(preferences, 0);
            locationProvider.requestUpdates(0, distanceThreshold);
        }
    }

    /**
     * Runs first in onDestroy, so GpsController updates and the receivers stop before the
     * remaining cleanup.
     */
    private void releaseResources() {
        GpsController.getInstance(context).stopUpdates();

        // Unregister broadcast receivers
        if (providerReceiver != null) {
            unregisterReceiver(providerReceiver);
        }
        if (activityReceiver != null) {
            // Nulling the field lets the null check in registerReceivers register a new receiver
            // later.
            context.unregisterReceiver(activityReceiver);
            activityReceiver = null;
        }
    }

    /**
     * This is a LocationListener method that gets called when a location update is received.
     *
     * @param location Holds the location data.
     * @param accuracy Location accuracy.
     */
    @Override
    public void onLocationChanged(Location location, float accuracy) {
        // Any exception in the pipeline is logged through RoamLogger and swallowed, so a single
        // bad fix never ends the callback with an error.
        try {
            // Handle initial sequence
            if ((preferences.isEnvironmentCheckEnabled() || preferences.isDeviceCheckEnabled() ||
                    preferences.isMovementCheckEnabled() || preferences.isSystemCheckEnabled() || preferences.isAppCheckEnabled())) {
                // resetTracking sets this flag when the movement check is enabled. The first five
                // fixes are only collected. The sixth decides the result: inconsistent fixes raise
                // invalidLocationError and the sixth is dropped, otherwise the sixth is processed
                // and regular requests are restored. Every call in this phase returns here.
                if (preferences.isInitialSequence()) { // Initial sequence
                    if (initialLocations.size() < 5) {
                        initialLocations.add(location);
                    } else {
                        if (LocationChecks.hasInconsistentLocations(initialLocations)) {
                            onError(ErrorFactory.invalidLocationError());
                            activityMonitor.stop();
                            preferences.setInitialSequence(false);
                        } else {
                            processLocation(location, accuracy);
                            activityMonitor.stop();
                            preferences.setInitialSequence(false);
                            resetDistanceFilter();
                        }
                    }
                    return;
                }
            } else {
                // With no check enabled, each fix goes straight to processing, without the initial
                // sequence or the checks below.
                processLocation(location, accuracy);
                return;
            }

            // Post-initial sequence checks
            if (preferences.isEnvironmentCheckEnabled() && !LocationChecks.isEnvironmentValid(context)) {
                onError(ErrorFactory.invalidEnvironmentError());
                return;
            }

            if (preferences.isDeviceCheckEnabled() && LocationChecks.isDeviceFlagged(context)) {
                onError(ErrorFactory.deviceFlaggedError());
                return;
            }

            // Compares the fix with the last stored location, using the moving-state string taken
            // from VERIFY_MOVING broadcasts.
            if (preferences.isMovementCheckEnabled() && !LocationChecks.isMovementConsistent(movementState, location, preferences.getLastLocation())) {
                onError(ErrorFactory.invalidLocationError());
                return;
            }

            if (preferences.isSystemCheckEnabled() && LocationChecks.isSystemFlagged()) {
                onError(ErrorFactory.systemFlaggedError());
                return;
            }

            if (preferences.isAppCheckEnabled() && LocationChecks.isAppFlagged(context)) {
                onError(ErrorFactory.appFlaggedError());
                return;
            }

            processLocation(location, accuracy);
        } catch (Exception e) {
            RoamLogger.log(LogLevel.ERROR, "RoamLocationService", "onLocationChanged: " + e.getMessage());
        }
    }

    /**
     * Lifecycle method called when the service is first created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            logger = LogDatabase.getInstance(this);
            logger.log("RoamLocationService:  onCreate");
            preferences = LocalStore.getInstance(this);
            locationHandler = new BootHandler(this);
            locationProvider = new LocationRequestManager(this, this);
            stationaryMonitor = new GpsScheduler(this);
            activityMonitor = new MotionMonitor(this, this);
            context = getBaseContext();
            noiseFilter = new NoiseFilter(context);
            // resetTracking needs preferences, locationProvider, activityMonitor and context, so
            // it must follow their assignments.
            resetTracking();
            preferences.setServiceRunning(true);
            // The static flag is reset on each creation, so the first CUSTOM fix of every run gets
            // the relaxed acceptance in handleCustomMode.
            firstSingleLocationRequest = true;
            movementState = "stop";

            if (PermissionRequester.isForegroundServiceSupported()) {
                if (preferences.isForegroundServiceEnabled()) {
                    // Notification id 103 is passed to startForeground only when foreground
                    // services are supported and enabled. onDestroy cancels the notification.
                    startForeground(103, NotificationUtils.buildNotification(this));
                    RoamLogger.log(LogLevel.INFO, "Roam", "Info: Foreground service started");
                    logger.log("RoamSdk foreground service: enabled");
                }
            }

            // The detector always starts under the movement check. Otherwise it starts only with
            // activity permission and distance-based tracking (interval of 0 or less), and the
            // stationary flag is then cleared.
            if (preferences.isMovementCheckEnabled()) {
                ActivityDetector.getInstance(context).start();
            } else {
                if (PermissionRequester.hasActivityPermission(context) && preferences.getTimeInterval() <= 0) {
                    ActivityDetector.getInstance(context).start();
                    preferences.setStationary(false);
                }
            }
            // Receivers are registered last, after every field their callbacks use has been set.
            registerReceivers();

        } catch (Exception e) {
            RoamLogger.log(LogLevel.ERROR, "RoamLocationService", "locationService: " + e.getMessage());
        }
    }

    /**
     * Lifecycle method called when the service is using start command.
     * This method is not currently used for this service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent and
        // its extras are never read.
        return START_STICKY;
    }

    /**
     * This is a required override method for binding to services, but is not used in this example.
     * If a client binds the service then this method will be called.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start the service.
        return null;
    }

    /**
     * Lifecycle method called when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        // releaseResources runs outside the try block, ahead of the batch flush and provider
        // shutdown inside it.
        super.onDestroy();
        releaseResources();
        try {
            // Batched data is flushed before the updates and schedulers are stopped.
            BatchManager.getInstance(context).flush();
            logger.log("RoamLocationService:  onDestroy");
            // locationProvider is nulled after removing updates, disconnecting and cancelling the
            // foreground notification. The null check keeps these steps from running twice.
            if (locationProvider != null) {
                locationProvider.removeUpdates();
                locationProvider.disconnect();
                locationProvider = null;
                NotificationUtils.cancelNotification(this);
            }
            GpsScheduler.getInstance(context).stop();
           if (ActivityDetector.getInstance(context) != null) {
                ActivityDetector.getInstance(context).stop();
            }
            stationaryMonitor.stop();
            if (activityMonitor != null) {
                activityMonitor.stop();
            }
        } catch (Exception e) {
            RoamLogger.log(LogLevel.ERROR, "RoamLocationService", "locationService: " + e.getMessage());
        }
    }

    /**
     * This is a LocationListener method that gets called when an error has occurred.
     *
     * @param error Instance of Roam Error class.
     */
    @Override
    public void onError(RoamError error) {
        // Publishes an update that carries only the error, with no location, zero accuracy and
        // null for the rest. A RoamException from publishing is ignored.
        try {
            locationHandler.publishUpdate(null, 0f, null, error, null, null, null);
        } catch (RoamException e) {
        }
    }

    /**
     * Clears awaitingConfirmation, so a later stale fix triggers a new fresh request. The
     * converted speed, truncated to int, is written back into the fix, so every later step sees
     * the converted value. For example, a converted 12.7 becomes 12.
     */
    private void handleLocation(Location location, float accuracy) {
        awaitingConfirmation = false;
        int currentSpeed = (int) (LocationUtils.convertSpeed(location.getSpeed()));
        location.setSpeed(currentSpeed);

        // Handle CUSTOM mode
        if (preferences.getTrackingMode() == RoamTrackingMode.TrackingType.CUSTOM.getValue()) {
            // A zero time interval means distance-based tracking
            if (preferences.getTimeInterval() == 0) {
                // This is distance-based tracking with noise filter
                boolean discardLocation = shouldDiscardLocation(location);
                // Distance-based CUSTOM tracking computes the discard flag first, and
                // handleCustomMode passes it on to publishLocation.
                handleCustomMode(location, accuracy, discardLocation);
            } else {
                // This is time-based tracking, filtered by the noise filter as well
                NoiseFilter.FilterResult filterResult = noiseFilter.filter(location);

                // Time-based CUSTOM fixes that the noise filter accepts are always published as
                // moving, with no discard check or geofence.
                if (filterResult.accepted) {
                    // Handle as moving location
                    locationHandler.publishLocation(location, LocationUtils.MovementState.Moving, accuracy, false, null);
                } else {
                    RoamLogger.log(LogLevel.DEBUG, "RoamLocationService", "CUSTOM time-based: Location rejected by noise filter: " + filterResult.reason);
                    logger.log("CUSTOM time-based: Location rejected by noise filter: " + filterResult.reason);
                }
            }
            return;
        }

        // Handle all other modes (including time-based tracking)
        boolean isBuffering = handleAccuracyBuffer(location, accuracy);
        // A fix that went into the buffer, or had no usable accuracy, stops here.
        if (!isBuffering) {
            // A 500/270 geofence is created only when location permission is granted and activity
            // permission is not. Without location permission an error is reported, but the fix is
            // still dispatched.
            if (PermissionRequester.hasLocationPermission(this)) {
                if (!PermissionRequester.hasActivityPermission(context)) {
                    GeofenceHandler.getInstance(this).createGeofence(location, 500, 270);
                }
            } else {
                Logger.report(ErrorFactory.locationPermissionError());
            }
            dispatchLocation(location, currentSpeed, accuracy);
        }
    }

    /**
     * This function is used to process the location
     *
     * @param location Location object from the Location callback
     * @param accuracy Accuracy value from the Location object
     */
    private void processLocation(Location location, float accuracy) {
        // Only a fix at exactly 0,0 is dropped. A fix with just one coordinate at zero continues.
        if (hasValidCoordinates(location)) {
            if (isFreshAndAccurate(location)) {
                handleLocation(location,accuracy);
            } else {
                // The first stale or inaccurate fix is dropped and a fresh one is requested. If
                // the next fix is also stale, it is handled anyway. For example, if a 15 s old fix
                // triggers a request and another old fix arrives, that one goes through.
                if (!awaitingConfirmation) {
                    awaitingConfirmation = true;
                    locationProvider.requestFreshLocation();
                } else {
                    handleLocation(location,accuracy);
                }
            }
        }
    }

    /**
     * This function is used to handle the accuracy buffer
     *
     * @param location Location object from the Location callback
     * @param accuracy Accuracy value from the Location object
     * @return Boolean indicating if the location is buffered
     */
    public boolean handleAccuracyBuffer(Location location, float accuracy) {
        // Android reports 0 when a fix has no accuracy. Such fixes return true, so the caller
        // drops them, but they are not buffered.
        if (location.getAccuracy() <= 0) return true;

        // An inaccurate fix is buffered while at most five are pending, so up to six can build up.
        // For example, in BALANCED mode (threshold 75) a fix with accuracy 90 is stored and a
        // fresh fix is requested.
        if (location.getAccuracy() > getAccuracyThreshold() && pendingLocations.size() <= 5) {
            locationProvider.requestFreshLocation();
            pendingLocations.put(location, accuracy);
            return true;
        }

        // Once six are pending, the next fix is not buffered. The most accurate buffered fix is
        // dispatched, and because false is returned, the current fix is dispatched as well. If an
        // accurate fix arrives with fewer pending, the buffered fixes are simply discarded.
        if (pendingLocations.size() > 5) {
            HashMap best = selectBestPending();
            // best is a separate map, so clearing the pending map here does not affect the loop
            // below.
            pendingLocations.clear();
            for (Map.Entry entry : (Set<Map.Entry>) best.entrySet()) {
                handleBufferedLocation((Location) entry.getKey(), (Float) entry.getValue());
            }
        }
        pendingLocations.clear();
        return false;
    }

    /**
     * This function is used to register the receivers
     */
    @SuppressLint("InlinedApi")
    private void registerReceivers() {
        // A new provider receiver is created on every call and registered on the base context. On
        // O and later it is registered with the not-exported flag, and the suppression covers that
        // inlined constant.
        providerReceiver = new ProviderReceiver();
        IntentFilter gpsFilter = new IntentFilter();
        gpsFilter.addAction("android.location.PROVIDERS_CHANGED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(providerReceiver, gpsFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(providerReceiver, gpsFilter);
        }

        // Activity Receiver
        if (activityReceiver == null) {
            activityReceiver = new ActivityReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.valnetia.android.ACTIVITY");
            filter.addAction("com.valnetia.android.VERIFY_MOVING");
            filter.addAction("com.valnetia.android.UPDATE_STATIONARY");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(activityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(activityReceiver, filter);
            }
        }
    }

    /**
     * This function is used to update the stationary state
     *
     * @param stillConfidence  Still confidence value for the stationary state
     * @param movingConfidence Moving confidence value for the stationary state
     */
    public void updateStationaryState(int stillConfidence, int movingConfidence) {
        // A clear moving reading (still below 60 and moving above 85) stops the monitor. A still
        // reading (still above 95 or moving below 60) starts it once with the stationary duration.
        // Readings in between change nothing. For example, 97/10 starts the monitor, 50/90 stops
        // it and 70/70 does nothing.
        if (stillConfidence <= 95 && movingConfidence >= 60) {
            if (stillConfidence < 60 && movingConfidence > 85) {
                try {
                    stationaryActive = true;
                    stationaryMonitor.stop();
                } catch (Exception e) {
                }
            }
        } else {
            try {
                if (stationaryActive) {
                    stationaryActive = false;
                    stationaryMonitor.start(preferences.getStationaryDuration());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * This function is used to select the best pending location
     *
     * @return HashMap containing the best pending location and accuracy
     */
    private HashMap selectBestPending() {
        // The shared queue is emptied before and after use. The result holds the single fix with
        // the smallest getAccuracy, or is empty when nothing is pending. Ties are resolved in no
        // defined order.
        accuracyQueue.clear();
        for (Map.Entry entry : (Set<Map.Entry>) pendingLocations.entrySet()) {
            QueuedLocation queuedLocation = new QueuedLocation((Location) entry.getKey(), (Float) entry.getValue());
            accuracyQueue.offer(queuedLocation);
        }
        // Keep only the most accurate location
        HashMap result = new HashMap<>();
        QueuedLocation best = (QueuedLocation) accuracyQueue.peek();
        if (best != null) {
            result.put(best.location, best.accuracy);
        }
        accuracyQueue.clear();
        pendingLocations.clear();
        return result;
    }

    /**
     * If the computed filter differs from the current one, updates are re-requested with interval
     * 0 and this fix is not published. For example, with a threshold of 20 and a new value of 50,
     * updates restart at 50, and the next fix that again computes 50 gets published.
     */
    private void dispatchLocation(Location loc, int speed, float accuracy) {
        try {
            int newDistance = LocationUtils.getDistanceFilter(preferences, loc, speed);
            if (distanceThreshold != newDistance) {
                if (locationProvider != null) {
                    locationProvider.removeUpdates();
                }
                distanceThreshold = newDistance;
                logger.log("Distance filter updated:  " + distanceThreshold);
                locationProvider.requestUpdates(0, distanceThreshold);
            } else {
                // Same distance filter, process location immediately
                boolean isDiscard = shouldDiscardLocation(loc);

                // Apply noise filtering
                NoiseFilter.FilterResult filterResult = noiseFilter.filter(loc);
                if (filterResult.accepted) {
                    // Speed was already truncated to an int in handleLocation, so a speed above
                    // 0.3 effectively means a speed of 1 or more.
                    if (loc.getSpeed() > 0.3f) {
                        locationHandler.publishLocation(loc, LocationUtils.MovementState.Moving, accuracy, isDiscard, null);
                    } else {
                        // A stopped fix may be held by GeofenceHandler. Otherwise it is published
                        // only if it is not a duplicate of the last recorded stop.
                        if (GeofenceHandler.shouldBufferStop(loc)) {
                            GeofenceHandler.getInstance(this).bufferStop(loc, accuracy);
                        } else {
                            if (!GeofenceHandler.isDuplicateStop(loc)) {
                                locationHandler.publishLocation(loc, LocationUtils.MovementState.Stop, accuracy, isDiscard, null);
                                // The stop is recorded only after publishing, so the next matching
                                // stop is skipped.
                                GeofenceHandler.recordStop(loc);
                            } else {
                                RoamLogger.log(LogLevel.DEBUG, "RoamLocationService", "Skipping duplicate stop location based on global coordination");
                            }
                        }
                    }
                } else {
                    RoamLogger.log(LogLevel.DEBUG, "RoamLocationService", "Location rejected by noise filter: " + filterResult.reason);
                    logger.log("Location rejected by noise filter: " + filterResult.reason);
                    // A fix the noise filter rejects triggers a fresh fix request, so tracking
                    // does not wait for the next scheduled update.
                    locationProvider.requestFreshLocation();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same confidence bands as updateStationaryState. A clear moving reading sets
     * "moving", a still reading sets "stop", and the middle band keeps the previous value.
     */
    public void verifyMovingState(int stillConfidence, int movingConfidence) {
        if (stillConfidence <= 95 && movingConfidence >= 60) {
            if (stillConfidence < 60 && movingConfidence > 85) {
                try {
                    movementState = "moving";
                } catch (Exception e) {
                }
            }
        } else {
            try {
                movementState = "stop";
            } catch (Exception e) {
            }
        }
    }

    private void handleCustomMode(Location location, float accuracy, boolean isDiscard) {
        // && binds tighter than ||, so this reads: custom tracking enabled, and either (nonzero
        // speed with accuracy up to 50) or the first request. For example, a first fix with zero
        // speed and accuracy 80 passes here and is then accepted if it is within 100.
        if (preferences.isCustomTrackingEnabled() && (Math.round(location.getSpeed()) != 0 && location.getAccuracy() <= 50 || firstSingleLocationRequest)) {
            try {
                // Apply noise filtering to CUSTOM mode
                NoiseFilter.FilterResult filterResult = noiseFilter.filter(location);

                if (filterResult.accepted || (firstSingleLocationRequest && location.getAccuracy() <= 100)) {
                    if (PermissionRequester.hasLocationPermission(this)) {
                        // A configured timeout of 0 falls back to 30.
                        int fence = preferences.getCustomGeofenceTimeout();
                        if (fence == 0) {
                            fence = 30;
                        }
                        GeofenceHandler.getInstance(this).createGeofence(location, preferences.getCustomGeofenceRadius(), fence);
                        // The static flag is cleared only after a geofence is created, so without
                        // permission the relaxed acceptance still applies to the next fix.
                        firstSingleLocationRequest = false;
                    } else {
                        Logger.report(ErrorFactory.locationPermissionError());
                    }
                    // The fix is published whether or not the geofence could be created.
                    locationHandler.publishLocation(location, LocationUtils.MovementState.Moving, accuracy, isDiscard, null);
                } else {
                    RoamLogger.log(LogLevel.DEBUG, "RoamLocationService", "CUSTOM mode: Location rejected by noise filter: " + filterResult.reason);
                    logger.log("CUSTOM mode: Location rejected by noise filter: " + filterResult.reason);
                    locationProvider.requestFreshLocation();
                    firstSingleLocationRequest = false;
                }
            } catch (Exception e) {
                // Occasional errors while handling a location are ignored.
            }
        } else {
            // Reached with tracking enabled only for fixes that have nonzero speed and accuracy
            // above 50, which then get a fresh fix request. Fixes with zero speed are dropped
            // without one.
            if (preferences.isCustomTrackingEnabled() && (Math.round(location.getSpeed()) != 0 && location.getAccuracy() > 50 || firstSingleLocationRequest)) {
                locationProvider.requestFreshLocation();
            }
        }
    }

    private boolean hasValidCoordinates(Location location) {
        return location.getLatitude() != 0 || location.getLongitude() != 0;
    }

    /**
     * With the accuracy filter enabled, a fix fails if it is more than 10 s older than the device
     * clock, has negative accuracy, or exceeds the configured limit. For example, accuracy 60
     * against a limit of 50 fails. With the filter disabled, every fix passes.
     */
    private boolean isFreshAndAccurate(Location location) {
        if (preferences.isAccuracyFilterEnabled()) {
            if (new Date().getTime() - location.getTime() > 10000) {
                return false;
            } else if (location.getAccuracy() < 0) {
                return false;
            } else {
                return !(location.getAccuracy() > LocationUtils.getAccuracyLimit(preferences));
            }
        }
        return true;
    }

    /**
     * BALANCED buffers fixes worse than 75, PASSIVE worse than 100, and every other mode worse
     * than 50.
     */
    private int getAccuracyThreshold() {
        int mode = preferences.getTrackingMode();
        if (mode == RoamTrackingMode.TrackingType.BALANCED.getValue()) return 75;
        else if (mode == RoamTrackingMode.TrackingType.PASSIVE.getValue()) return 100;
        else return 50;
    }

    /**
     * Follows the non-buffered path of handleLocation, except that the geofence timeout comes from
     * the current distance filter and the truncated speed instead of the fixed 270.
     */
    private void handleBufferedLocation(Location location, Float accuracy) {
        if (PermissionRequester.hasLocationPermission(this)) {
            if (!PermissionRequester.hasActivityPermission(context)) {
                GeofenceHandler.getInstance(this).createGeofence(location, 500, LocationUtils.getGeofenceTimeout(distanceThreshold, (int) location.getSpeed()));
            }
        } else {
            Logger.report(ErrorFactory.locationPermissionError());
        }
        dispatchLocation(location, (int) location.getSpeed(), accuracy);
    }

    /**
     * This is the activity receiver class responsible for handling the activity of the user using helper functions.
     */
    public class ActivityReceiver extends BroadcastReceiver {
        /**
         * This method is called when an activity broadcast is received.
         *
         * @param context Context from the Android class.
         * @param intent  Intent from the Android class.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action carries STILL and MOVING ints. Missing extras make requireNonNull throw,
            // which is silently ignored, while a missing key reads as 0.
            try {
                if (intent != null && Objects.equals(intent.getAction(), "com.valnetia.android.ACTIVITY")) {
                    int still = Objects.requireNonNull(intent.getExtras()).getInt("STILL");
                    int moving = intent.getExtras().getInt("MOVING");
                    handleActivityUpdate(still, moving);
                } else if (intent != null && Objects.equals(intent.getAction(), "com.valnetia.android.VERIFY_MOVING")) {
                    int still = Objects.requireNonNull(intent.getExtras()).getInt("STILL");
                    int moving = intent.getExtras().getInt("MOVING");
                    verifyMovingState(still, moving);
                } else if (intent != null && Objects.equals(intent.getAction(),"com.valnetia.android.UPDATE_STATIONARY")) {
                    int still = Objects.requireNonNull(intent.getExtras()).getInt("STILL");
                    int moving = intent.getExtras().getInt("MOVING");
                    updateStationaryState(still, moving);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * This function is used to handle the device's activity changing from moving to stationary or vice versa using activity recognition.
     *
     * @param stillProb  Represents the probability that the user is stationary.
     * @param movingProb Represents the probability that the user is moving.
     */
    public void handleActivityUpdate(int stillProb, int movingProb) {
        // A still reading flips the stored flag once, starts GpsScheduler with 1, and removes and
        // disconnects location updates without nulling the provider. A clear moving reading clears
        // the flag and restarts tracking through resetTracking, which may begin a new initial
        // sequence. The middle band changes nothing, and the stored flag makes repeated broadcasts
        // have no further effect.
        if (stillProb > 95 || movingProb < 60) {
            try {
                if (!preferences.isStationary()) {
                    preferences.setStationary(true);
                    GpsScheduler.getInstance(context).start(1);
                    if (locationProvider != null) {
                        locationProvider.removeUpdates();
                        locationProvider.disconnect();
                    }
                }
            } catch (Exception e) {
            }
        } else if (stillProb < 60 && movingProb > 85) {
            try {
                if (preferences.isStationary()) {
                    preferences.setStationary(false);
                    resetTracking();
                }
            } catch (Exception e) {
            }
        }
    }

}
