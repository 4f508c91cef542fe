package de.zenrevan;

/**
 * The root record of a daily sample file (BinaryStore.root), written right after the file's
 * HEADER/ID/VERSION fields. Records read later ask the reader for the SDK level that wrote the
 * file (TypedValueReader.getSdkVersion), which the reader takes from here.
 */
public abstract class TimeSource extends AbstractListNode {

    public TimeSource(TypedValueReader reader) {
        super(reader);
    }

    /** Build.VERSION.SDK_INT of the device that wrote the file. */
    public abstract int getSdkVersion();
}
