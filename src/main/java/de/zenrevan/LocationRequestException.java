package de.zenrevan;

/**
 * The error SdkApplication.getRequestError() names; nothing raises it.
 */
public class LocationRequestException extends RuntimeException {
}
