package de.zenrevan;

/**
 * Abstract with no members, so only subclasses can be instantiated.
 */
public abstract class Placeholder {

}
