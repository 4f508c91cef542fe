/*
 * Receives activity-recognition intents on the IntentService worker thread. When an intent carries
 * a result, it is passed to the shared ActivityTracker with false as the second argument; other
 * intents are ignored.
 */
package de.zenrevan;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;

public abstract class ActivityRecognitionIntentService extends IntentService {

    private static final String TAG = "NCmqSrvDevAct";


    public ActivityRecognitionIntentService() {
        super(TAG);
    }


    @Override
    public void onHandleIntent(Intent intent) {
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            ActivityTracker.getInstance().updateActivity(result, false);
        }
    }

}
