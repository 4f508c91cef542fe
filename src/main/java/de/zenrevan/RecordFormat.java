package de.zenrevan;

/**
 * A readable record file: its format version (read from the header) and the fields of the header.
 */
public interface RecordFormat {

    enum RecordField implements Settings2.Sized {
        /**
         * The text fields hold at most their size in chars: "GARROTEC", the format id "binary" and
         * a record's key (30, as ScreenStats' keys; the longest, "traffic_details", has 15). The
         * others hold numbers and flags.
         */
        HEADER(8), ID(6), VERSION(0), HAS_ACNT(0), DATA(30), EVENTS(0);

        private final int size;

        RecordField(int size) {
            this.size = size;
        }

        @Override public int size() {
            return size;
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
