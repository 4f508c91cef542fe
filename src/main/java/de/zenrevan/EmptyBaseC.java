/*
 * Declares an abstract class with no members, so it can only be subclassed.
 */
package de.zenrevan;

public abstract class EmptyBaseC {
}
