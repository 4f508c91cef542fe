package de.zenrevan;

/**
 * A record of the daily sample file.
 */
public abstract class ArchiveRecord extends DataEntry {

    public ArchiveRecord(TypedValueReader reader) {
        super(reader);
    }
}
