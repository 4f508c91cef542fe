/*
 * Declares an empty abstract base type with no members.
 */
package de.zenrevan;

public abstract class EmptyBase2
{
}
