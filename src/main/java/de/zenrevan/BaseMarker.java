/*
 * Empty abstract base type declaring no state or behavior.
 */
package de.zenrevan;

public abstract class BaseMarker {
}
