package de.zenrevan;

/**
 * The record layer's names: Sink is a field key (its size() caps the length of a string field,
 * 0 for none), and DEFAULT_READER/EMPTY are the reader that builds the template records.
 */
public interface PacketBuffer extends Settings2 {

    TypedValueReader DEFAULT_READER = helper;
    TypedValueReader EMPTY = helper;

    interface Sink {
        int size();
    }
}
