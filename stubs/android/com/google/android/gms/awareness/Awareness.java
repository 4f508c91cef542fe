// Stand-in for com.google.android.gms:play-services-awareness, which Maven Central does not serve:
// only the members the SDK calls. Awareness is reported as not available: its tasks fail with
// API_NOT_CONNECTED, so callers fall back to what they do without it.
package com.google.android.gms.awareness;

import android.content.Context;

public final class Awareness {

    private Awareness() {
    }

    public static FenceClient getFenceClient(Context context) {
        return new FenceClient();
    }

    public static SnapshotClient getSnapshotClient(Context context) {
        return new SnapshotClient();
    }

    /** Fails a task the way an unavailable Awareness API does. */
    static <T> com.google.android.gms.tasks.Task<T> notAvailable() {
        return com.google.android.gms.tasks.Tasks.forException(new com.google.android.gms.common.api.ApiException(
                new com.google.android.gms.common.api.Status(com.google.android.gms.common.api.CommonStatusCodes.API_NOT_CONNECTED)));
    }
}
