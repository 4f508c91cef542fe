// Stand-in for com.google.android.gms:play-services-awareness, which Maven Central does not serve:
// only the members the SDK calls. Awareness is reported as not available: its tasks fail with
// API_NOT_CONNECTED, so callers fall back to what they do without it.
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.HasApiKey;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.Task;

public class SnapshotClient implements HasApiKey<Api.ApiOptions.NoOptions> {

    SnapshotClient() {
    }

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        return AwarenessApiKey.KEY;
    }

    public Task<DetectedActivityResponse> getDetectedActivity() {
        return Awareness.notAvailable();
    }
}
