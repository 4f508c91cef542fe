// Stand-in for com.google.android.gms:play-services-awareness, which Maven Central does not serve:
// only the members the SDK calls. Awareness is reported as not available: its tasks fail with
// API_NOT_CONNECTED, so callers fall back to what they do without it.
package com.google.android.gms.awareness.fence;

import android.content.Intent;

public class FenceState {

    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    private static final String EXTRA_KEY = "com.google.android.gms.awareness.fence.FENCE_KEY";
    private static final String EXTRA_STATE = "com.google.android.gms.awareness.fence.CURRENT_STATE";

    private final String fenceKey;
    private final int currentState;

    private FenceState(String fenceKey, int currentState) {
        this.fenceKey = fenceKey;
        this.currentState = currentState;
    }

    /** Reads the fence key and state a fence broadcast carries (UNKNOWN when it has none). */
    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getStringExtra(EXTRA_KEY), intent.getIntExtra(EXTRA_STATE, UNKNOWN));
    }

    public String getFenceKey() {
        return fenceKey;
    }

    public int getCurrentState() {
        return currentState;
    }
}
