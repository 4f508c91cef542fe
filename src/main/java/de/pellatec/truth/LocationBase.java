/*
 * Declares an abstract class with no fields or methods at all.
 */
package de.pellatec.truth;

public abstract class LocationBase {
}
