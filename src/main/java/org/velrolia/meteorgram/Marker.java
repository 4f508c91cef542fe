/*
 * An abstract class with no members, holding no state or behavior.
 */
package org.velrolia.meteorgram;

public abstract class Marker {
}
