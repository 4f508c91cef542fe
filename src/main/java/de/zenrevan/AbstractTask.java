package de.zenrevan;

/**
 * Empty base class; it declares no members of its own.
 */
public abstract class AbstractTask {
}
