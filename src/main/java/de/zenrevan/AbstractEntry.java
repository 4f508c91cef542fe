package de.zenrevan;

public abstract class AbstractEntry {
}
