package de.zenrevan;

/**
 * Abstract and empty, so it cannot be instantiated directly.
 */
public abstract class Unit {
}
