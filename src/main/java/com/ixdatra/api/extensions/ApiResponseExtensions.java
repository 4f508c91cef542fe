/*
 * Unwraps Response objects. requireSuccessful rejects a null or unsuccessful response with an
 * ApiErrorException carrying the error's text, or null when there is no error. requireBody builds
 * on it and also rejects a null result.
 */
package com.ixdatra.api.extensions;

import com.ixdatra.api.models.ApiErrorException;
import com.ixdatra.api.models.Response;

public final class ApiResponseExtensions {

	@SuppressWarnings("unchecked")
	public static <T> T requireBody(Response<T> response) {
		final Object result = requireSuccessful(response).getResult();
		if (result == null) {
			throw new IllegalArgumentException("Required value was null.");
		}
		return (T) result;
	}

	public static <T> Response<T> requireSuccessful(Response<T> response) {
		if (response == null || !response.getSuccess()) {
			final Object error = response != null ? response.getError() : null;
			// The checked exception escapes through sneakyThrow, which never returns. The throw
			// keyword only satisfies Java's reachability rules.
			throw sneakyThrow(new ApiErrorException(error != null ? error.toString() : null));
		}
		return response;
	}

	// Throws the given checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
		throw (E) throwable;
	}
}
