/*
 * Empty abstract checked throwable type that declares no members or constructors.
 */
package de.pellatec.truth;

public abstract class GeoException extends Throwable
{

}
