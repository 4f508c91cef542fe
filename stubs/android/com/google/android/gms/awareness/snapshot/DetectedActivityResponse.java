// Stand-in for com.google.android.gms:play-services-awareness, which Maven Central does not serve:
// only the members the SDK calls. Awareness is reported as not available: its tasks fail with
// API_NOT_CONNECTED, so callers fall back to what they do without it.
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.location.ActivityRecognitionResult;

public class DetectedActivityResponse {

    private final ActivityRecognitionResult result;

    public DetectedActivityResponse(ActivityRecognitionResult result) {
        this.result = result;
    }

    public ActivityRecognitionResult getActivityRecognitionResult() {
        return result;
    }
}
