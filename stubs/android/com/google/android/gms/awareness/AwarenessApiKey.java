// Stand-in for com.google.android.gms:play-services-awareness, which Maven Central does not serve:
// only the members the SDK calls. Awareness is reported as not available: its tasks fail with
// API_NOT_CONNECTED, so callers fall back to what they do without it.
package com.google.android.gms.awareness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;

/** The key by which GoogleApiAvailability checks the (stand-in) Awareness API. */
final class AwarenessApiKey {

    static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Awareness.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
            }, new Api.ClientKey<Api.Client>());

    static final ApiKey<Api.ApiOptions.NoOptions> KEY = ApiKey.getSharedApiKey(API, null, null);

    private AwarenessApiKey() {
    }
}
