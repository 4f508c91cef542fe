/*
 * Declares two Retrofit POST calls in suspend form, each taking a request body and a continuation:
 * one uploads a record batch, the other returns the remote config.
 */
package io.draderia.sdk;

import kotlin.coroutines.Continuation;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BackendApi {
   @UploadCall
   @POST("v1/records")
   Object uploadRecords(@Body BatchRequest request, Continuation<? super ApiResponse<Object>> completion);

   @POST("v1/config")
   Object fetchConfig(@Body ConfigRequest request, Continuation<? super ApiResponse<RemoteConfig>> completion);
}
