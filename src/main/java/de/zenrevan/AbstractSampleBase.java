package de.zenrevan;

/**
 * Declares no members; subclasses inherit only the type.
 */
public abstract class AbstractSampleBase
{
}
