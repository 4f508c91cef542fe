package de.zenrevan;

/**
 * A record that can be read back from a record file (what reduce returns).
 */
public abstract class DataEntry extends BaseExpression {

    public DataEntry(TypedValueReader reader) {
        super(reader);
    }
}
