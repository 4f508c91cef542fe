package de.zenrevan;

/**
 * A readable record file: its format version (read from the header) and the fields of the header.
 */
public interface RecordFormat {

    enum RecordField implements Settings2.Sized {
        HEADER, ID, VERSION, HAS_ACNT, DATA, EVENTS;

        @Override public int size() {
            return 0;
        }
    }

    /** The format version of the file. */
    int getLength();

    void clear();

    default int getVersion() {
        return getLength();
    }

    default int version() {
        return getLength();
    }

    default int readVersion() {
        return getLength();
    }
}
