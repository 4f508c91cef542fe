package de.pellatec.truth

/**
 * A Play services LocationRequest that could not be built (FusedLocationClientWrapper).
 */
class LocationRequestException(cause: Throwable) : RuntimeException(cause)
