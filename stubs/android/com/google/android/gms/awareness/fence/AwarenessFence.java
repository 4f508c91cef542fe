// Stand-in for com.google.android.gms:play-services-awareness, which Maven Central does not serve:
// only the members the SDK calls. Awareness is reported as not available: its tasks fail with
// API_NOT_CONNECTED, so callers fall back to what they do without it.
package com.google.android.gms.awareness.fence;

public abstract class AwarenessFence {
}
