/*
 * Tracks the user's physical activity from Google Play services and answers whether the device has
 * been moving recently. A singleton builds a GoogleApiClient once Play services report the
 * snapshot API available. It connects that client when start() has run, and on connection
 * registers either Awareness fences that fire a broadcast or periodic recognition updates sent to
 * a service. Fence broadcasts reach onFenceIntent, which stamps lastFenceMillis and triggers a
 * periodic check, while snapshots from stPrepare go through updateActivity. The readers
 * getActivity, getConfidence and isActiveSince treat data older than 300000 ms as stale.
 */
package de.zenrevan;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import de.sellemex.data.impl.DeviceConstants;
import de.sellemex.data.impl.DeviceState;
import de.garrotec.sys.NCmqActivityBroadcast;

import java.util.concurrent.TimeUnit;

public class ActivityTracker extends BaseStateListener implements DeviceConstants {

    private static final String TAG = "NCsysStateDevActivity2";
    private static final boolean assertionsOff = true; //noassert

    public static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * Built asynchronously in the constructor, only after the availability check succeeds and the
     * application is non-null; otherwise it stays null, which getConfidence, stPrepare, start and
     * stop check.
     */
    public GoogleApiClient apiClient;

    /**
     * Last raw reading seen by updateActivity, whether or not it was accepted; the next
     * non-snapshot reading is compared with it.
     */
    public DeviceConstants.ActivityType previousActivity;
    /**
     * Last accepted activity; starts as STILL.
     */
    public DeviceConstants.ActivityType currentActivity;
    public int confidence;
    /**
     * Stamped on every updateActivity call, accepted or not, so a rejected reading still counts as
     * fresh data.
     */
    public long lastUpdateMillis;

    /**
     * Static so the static onFenceIntent can stamp it; moving snapshots also set it, and
     * isActiveSince reads it in fence mode.
     */
    public static long lastFenceMillis;

    /**
     * Created in start() before the client is connected, so it already exists when onConnected
     * registers the fences that fire it.
     */
    public PendingIntent fenceIntent;

    /**
     * Set by start() and cleared by stop(); the availability callback connects only while it is
     * set, so a start() that ran before the client existed still leads to a connection.
     */
    public boolean started;

    public final OnSuccessListener activityCallback = new OnSuccessListener() {

        public void handleSnapshot(DetectedActivityResponse snapshot) {
            // Snapshots skip the two-reading check in updateActivity and are accepted at once.
            updateActivity(snapshot.getActivityRecognitionResult(), true);

            // A moving snapshot counts like a fence hit, so isActiveSince reports activity after a
            // snapshot alone.
            if (currentActivity.isMoving()) {
                lastFenceMillis = System.currentTimeMillis();
            }
        }

        @Override
        public void onSuccess(Object result) {
            handleSnapshot((DetectedActivityResponse) result);
        }
    };

    /**
     * The timestamp is recorded even when the fence flag is off, but only fence mode logs the
     * fence state and triggers a periodic check.
     */
    public static void onFenceIntent(Intent intent) {
        lastFenceMillis = System.currentTimeMillis();

        if (BuildFlags.useFenceApi) {

            FenceState fenceState = FenceState.extract(intent);
            Logger.debugFormat(TAG, "Fence: %s (%d)", fenceState.getFenceKey(), fenceState.getCurrentState());

            final TrackingController tracker = TrackingController.get();
            if(tracker != null) {
                TrackingController.get().periodicCheck();
            }
            else {

                // the controller may not exist yet, so try again shortly
                Handler handler = new Handler();
                // The no-argument Handler posts to the calling thread's Looper; if the controller
                // is still missing after 500 ms, nothing beyond the stored timestamp happens for
                // this fence event.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final TrackingController delayed = TrackingController.get();
                        if (delayed != null) {
                            delayed.periodicCheck();
                        }
                    }
                }, 500);
            }
        }

    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The availability check runs asynchronously and its callback may fire after start(), which is
     * why it connects only when started is already set.
     */
    public ActivityTracker() {

        try {
            final Application app = DeviceServices.getApplication();

            GoogleApiAvailability.getInstance().checkApiAvailability(Awareness.getSnapshotClient(app)).addOnSuccessListener(new OnSuccessListener(){

                public void handleSuccess(Void aVoid) {

                    // Without an application no client is built, and apiClient stays null.
                    if(app != null) {
                        apiClient = new GoogleApiClient.Builder(app).addApi(ActivityRecognition.API).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                                    @Override
                                    public void onConnectionSuspended(int i) {

                                    }

                                    @Override
                                    public void onConnected(Bundle bundle) {
                                        // Registration runs again on every connection.
                                        registerFences(bundle);
                                    }
                                }
                        ).build();
                    }

                    // Shares the INSTANCE lock with start(), so the two check-and-connect
                    // sequences cannot interleave.
                    synchronized (INSTANCE) {
                        if(apiClient != null && started && !apiClient.isConnected()) {
                            apiClient.connect();
                        }
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    handleSuccess((Void) result);
                }
            });

        } catch (Throwable t) {
            // Any failure here is only logged, and the tracker still gets the defaults below with
            // apiClient left null.
            Logger.errorThrowable(TAG, t);
        }

        // Until a reading arrives the tracker reports STILL with confidence 100.
        currentActivity = DeviceConstants.ActivityType.STILL;
        previousActivity = DeviceConstants.ActivityType.STILL;
        confidence = 100;
    }

    public void registerFences(Bundle bundle) {

        if(BuildFlags.needsActivityPermission || DeviceServices.hasPermission(DeviceServices.Permission.ACTIVITY_RECOGNITION)) {

            Application app = DeviceServices.getApplication();

            if(BuildFlags.useFenceApi) {

                // Each activity gets its own update request keyed by its ActivityType name, and
                // all six fire the same fenceIntent, so onFenceIntent tells them apart only by the
                // key in the FenceState.
                FenceClient client = Awareness.getFenceClient(app);

                FenceUpdateRequest fence = new FenceUpdateRequest.Builder()
                        .addFence(ActivityType.IN_VEHICLE.name(), DetectedActivityFence.during(DetectedActivity.IN_VEHICLE), fenceIntent)
                        .build();

                client.updateFences(fence);

                fence = new FenceUpdateRequest.Builder()
                        .addFence(ActivityType.ON_BICYCLE.name(), DetectedActivityFence.during(DetectedActivity.ON_BICYCLE), fenceIntent)
                        .build();

                client.updateFences(fence);

                fence = new FenceUpdateRequest.Builder()
                        .addFence(ActivityType.ON_FOOT.name(), DetectedActivityFence.during(DetectedActivity.ON_FOOT), fenceIntent)
                        .build();

                client.updateFences(fence);

                fence = new FenceUpdateRequest.Builder()
                        .addFence(ActivityType.RUNNING.name(), DetectedActivityFence.during(DetectedActivity.RUNNING), fenceIntent)
                        .build();

                client.updateFences(fence);

                fence = new FenceUpdateRequest.Builder()
                        .addFence(ActivityType.WALKING.name(), DetectedActivityFence.during(DetectedActivity.WALKING), fenceIntent)
                        .build();

                client.updateFences(fence);

                fence = new FenceUpdateRequest.Builder()
                        .addFence(ActivityType.UNKNOWN.name(), DetectedActivityFence.during(DetectedActivity.UNKNOWN), fenceIntent)
                        .build();

                client.updateFences(fence);

            }
            else {
                // Without fences, results arrive every 20000 ms at the service class supplied by
                // TrackingController, which must already exist here.
                final Intent detectionIntent = new Intent(app, TrackingController.get().getActivityService());

                final PendingIntent pendingIntent;
                // FLAG_MUTABLE lets the platform attach the recognition result to the intent, and
                // FLAG_UPDATE_CURRENT reuses any existing intent with request code 0.
                if (BuildFlags.immutableIntents) {
                    pendingIntent = PendingIntent.getService(app, 0, detectionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                }
                else {
                    pendingIntent = PendingIntent.getService(app, 0, detectionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(this.apiClient, 20000L, pendingIntent);

            }
        }

    }

    /**
     * Example: with previousActivity STILL, a non-snapshot WALKING reading is rejected but stored
     * as previousActivity, so a second WALKING is accepted; a change between two activities whose
     * isMoving() is true is accepted at once.
     */
    public void updateActivity(ActivityRecognitionResult result, boolean snapShot){

        assert(assertionsOff || result != null);

        lastUpdateMillis = System.currentTimeMillis();

        DetectedActivity activity = result.getMostProbableActivity();
        ActivityType currentActivityX = Connectivity.toActivityType(activity);

        // outside of snapshots, only accept a change that was seen twice or stays within moving states
        if(snapShot || currentActivityX == previousActivity || (previousActivity.isMoving() && currentActivityX.isMoving())) {
            currentActivity = currentActivityX;
            // Confidence falls back to 100 when the result carried no most probable activity.
            confidence = activity == null ? 100 : activity.getConfidence();
        }

        // Always updated, so the next reading is compared with this raw one rather than with the
        // accepted value.
        previousActivity = currentActivityX;
    }


    public boolean isActiveSince(long since){
        if(BuildFlags.useFenceApi) {
            // Example: since 1,000,000 and lastFenceMillis 800,000 give a gap of 200,000 ms, under
            // 300000, so the device counts as active.
            return since - lastFenceMillis < 300000L;
        }
        else {
            return getActivity(since).isMoving();
        }
    }

    public int getConfidence(long since){
        // Fresh data returns the stored confidence; stale data returns 100 when a client exists,
        // matching the STILL that getActivity then reports, and 0 when no client was ever built.
        return since - lastUpdateMillis < 300000L ? confidence : apiClient == null ? 0 : 100;
    }

    public DeviceConstants.ActivityType getActivity(long since){
        // Returns UNKNOWN when the activity permission is missing and either legacy GMS is allowed
        // or the GMS permission is missing too; otherwise it returns the accepted activity if
        // updated within 300000 ms of since, else STILL.
        return !DeviceServices.hasPermission(DeviceServices.Permission.ACTIVITY_RECOGNITION)
                && (BuildFlags.allowLegacyGms || !DeviceServices.hasPermission(DeviceServices.Permission.GMS_ACTIVITY_RECOGNITION)) ? DeviceConstants.ActivityType.UNKNOWN :
                since - lastUpdateMillis < 300000L ? currentActivity : DeviceConstants.ActivityType.STILL;
    }

    @Override
    public void stPrepare() {
        // Only fence mode polls a snapshot here; recognition updates arrive without being asked
        // for.
        if(BuildFlags.useFenceApi) {

            if (apiClient != null) {

                final Task task = Awareness.getSnapshotClient(DeviceServices.getApplication()).getDetectedActivity();

                task.addOnSuccessListener(activityCallback);

                try {
                    // Waits at most 500 ms, and the listener stays attached, so a late snapshot
                    // can still change the state after this returns; Tasks.await throws on
                    // timeout, failure, interruption or the main thread, and each case is only
                    // logged.
                    Tasks.await(task, 500, TimeUnit.MILLISECONDS);
                } catch (Throwable t) {

                    Logger.debug(TAG, t);
                }
            }
        }
    }

    @Override
    public void stAddSample(SampleSink sampleSink, DeviceState deviceState) {

    }

    @Override
    public void start() {
        // Repeated calls while started do nothing.
        if(!started) {

            // The broadcast intent is built once and kept across stop() and start().
            if (BuildFlags.useFenceApi && fenceIntent == null) {
                Intent fenceIntent = new Intent(DeviceServices.getApplication(), NCmqActivityBroadcast.class);
                if (BuildFlags.immutableIntents) {
                    this.fenceIntent = PendingIntent.getBroadcast(DeviceServices.getApplication(), 0, fenceIntent,
                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                }
                else {
                    this.fenceIntent = PendingIntent.getBroadcast(DeviceServices.getApplication(), 0, fenceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }

            synchronized(INSTANCE) {

                if (apiClient != null && !apiClient.isConnected()) {
                    apiClient.connect();
                }
            }

            started = true;
        }
    }

    @Override
    public void stop() {
        if(apiClient != null) {
            // Ends the client connection only; fenceIntent is kept for the next start().
            apiClient.disconnect();
        }

        started = false;
    }
}
