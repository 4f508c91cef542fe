/*
 * Retrofit interface for four POST endpoints, each sending its request as the body. Seen from
 * Java, each method is a Kotlin suspend function: it takes a trailing Continuation and returns
 * either the Response wrapper or the suspension marker.
 */
package com.ixdatra.api;

import com.ixdatra.api.models.Response;
import com.ixdatra.api.requests.DataRequest;
import com.ixdatra.config.models.ConfigSnapshot;
import com.ixdatra.error.models.ErrorRequest;

import kotlin.coroutines.Continuation;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

	@POST("config")
	Object fetchConfig(
			@Body DataRequest dataRequest,
			final Continuation<? super Response<ConfigSnapshot>> cont
	);

	@POST("record/ping")
	Object recordPing(
			@Body DataRequest dataRequest,
			final Continuation<? super Response<Boolean>> cont
	);

	/**
	 * Error reports send an ErrorRequest instead of the DataRequest used by the other endpoints.
	 */
	@POST("record/error")
	Object recordError(
			@Body ErrorRequest errorRequest,
			final Continuation<? super Response<Boolean>> cont
	);

	@POST("record/foreground")
	Object recordForeground(
			@Body DataRequest dataRequest,
			final Continuation<? super Response<Boolean>> cont
	);
}
