/*
 * Declares a final GeoException subtype with no members of its own.
 */
package de.pellatec.truth;

public final class LocationBackoff extends GeoException {
}
