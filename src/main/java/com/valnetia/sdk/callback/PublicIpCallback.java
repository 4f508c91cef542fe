/*
 * Callback for a public IP lookup: address string, or RoamError.
 */
package com.valnetia.sdk.callback;

import com.valnetia.sdk.models.RoamError;

public interface PublicIpCallback {
    void onSuccess(String publicIp);
    void onFailure(RoamError error);
}
