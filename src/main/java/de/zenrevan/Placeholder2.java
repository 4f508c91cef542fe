/*
 * Empty abstract class that declares no members.
 */
package de.zenrevan;

public abstract class Placeholder2 {
}
