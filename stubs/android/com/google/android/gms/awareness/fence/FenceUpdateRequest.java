// Stand-in for com.google.android.gms:play-services-awareness, which Maven Central does not serve:
// only the members the SDK calls. Awareness is reported as not available: its tasks fail with
// API_NOT_CONNECTED, so callers fall back to what they do without it.
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FenceUpdateRequest {

    final Map<String, AwarenessFence> fences;

    private FenceUpdateRequest(Map<String, AwarenessFence> fences) {
        this.fences = fences;
    }

    public static final class Builder {
        private final Map<String, AwarenessFence> fences = new LinkedHashMap<>();

        public Builder addFence(String fenceKey, AwarenessFence fence, PendingIntent pendingIntent) {
            fences.put(fenceKey, fence);
            return this;
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(new LinkedHashMap<>(fences));
        }
    }
}
