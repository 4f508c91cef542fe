/*
 * Declares a final GeoException subtype adding no fields or methods.
 */
package de.pellatec.truth;

public final class LocationSnapshot2 extends GeoException {
}
