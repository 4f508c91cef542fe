/*
 * Callback delivering BatchData, or a RoamError via onFailure or onError.
 */
package com.valnetia.sdk.callback;

import com.valnetia.sdk.models.RoamError;
import com.valnetia.sdk.models.batch.BatchData;

public interface RoamBatchCallback {
    void onSuccess(BatchData GSONBatchObject);
    void onFailure(RoamError errorObject);
    void onError(RoamError errorObject);
}
