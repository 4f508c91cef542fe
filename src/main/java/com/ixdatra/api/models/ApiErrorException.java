/*
 * Checked exception carrying a backend error message, which may be null.
 */
package com.ixdatra.api.models;

/** @noinspection unused*/
public final class ApiErrorException extends Exception {
	public ApiErrorException(String message) {
		super(message);
	}
}
