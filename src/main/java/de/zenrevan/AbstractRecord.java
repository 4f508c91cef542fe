package de.zenrevan;

/**
 * Declares no members; subclasses share only this common base type.
 */
public abstract class AbstractRecord {
}
