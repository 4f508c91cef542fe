/*
 * Reduces activity-recognition results to two numbers and rebroadcasts them: onReceive finds a
 * STILL confidence and the highest moving confidence, then broadcastActivity sends them as STILL
 * and MOVING extras within the app's package. The action is chosen from LocalStore settings.
 */
package com.valnetia.sdk.core.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.valnetia.sdk.persistence.LocalStore;

import java.util.ArrayList;

public class ActivityEventReceiver extends BroadcastReceiver {
    /**
     * Both start at -1, which reaches the extras when this instance has seen no matching activity.
     */
    private int stillConfidence = -1;
    private int movingConfidence = -1;
    Context context;
    private LocalStore store;

    private void broadcastActivity(int stillConfidence, int movingConfidence) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());

        // Checked in order, so verify-moving wins: verify true with period 60 sends VERIFY_MOVING;
        // verify false with period 0 sends ACTIVITY.
        if (store.shouldVerifyMoving()) {
            intent.setAction("com.valnetia.android.VERIFY_MOVING");
        }else if (store.getStationaryUpdatePeriod() > 0) {
            intent.setAction("com.valnetia.android.UPDATE_STATIONARY");
        } else {
            intent.setAction("com.valnetia.android.ACTIVITY");
        }

        // broadcasts the Activity Results in some simpler format
        intent.putExtra("STILL", stillConfidence);
        intent.putExtra("MOVING", movingConfidence);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Set first because broadcastActivity reads both context and store.
            this.context = context;
            store = LocalStore.getInstance(context);

            // An intent without a recognition result makes extractResult return null; the
            // exception is caught below and nothing is broadcast.
            ArrayList<DetectedActivity> detectedActivities = (ArrayList) ActivityRecognitionResult
                    .extractResult(intent).getProbableActivities();

            for (int i = 0; i < detectedActivities.size(); i++) {
                // Vehicle, bicycle, foot, walking and running keep the highest confidence; other
                // types are ignored. Example: WALKING 40, IN_VEHICLE 70, STILL 20 gives moving 70,
                // still 20.
                switch (detectedActivities.get(i).getType()) {
                    case DetectedActivity.IN_VEHICLE:
                        if (detectedActivities.get(i).getConfidence() > movingConfidence) {
                            movingConfidence = detectedActivities.get(i).getConfidence();
                        }
                        break;
                    case DetectedActivity.STILL:
                        stillConfidence = detectedActivities.get(i).getConfidence();
                        break;
                    case DetectedActivity.ON_BICYCLE:
                    case DetectedActivity.ON_FOOT:
                    case DetectedActivity.WALKING:
                    case DetectedActivity.RUNNING:
                        if (detectedActivities.get(i).getConfidence() > movingConfidence) {
                            movingConfidence = detectedActivities.get(i).getConfidence();
                        }
                        break;
                    default:
                        break;
                }
            }

            broadcastActivity(stillConfidence, movingConfidence);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
