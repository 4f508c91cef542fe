package de.zenrevan;

/**
 * Each read takes a Settings2.Sized and throws ReadException on failure.
 */
public interface TypedValueReader extends RecordFormat
{
	/**
	 * A boxed Boolean, unlike readFlag.
	 */
	Boolean readBoolean(Settings2.Sized sized) throws ArchiveException.ReadException;

	byte readByte(Settings2.Sized sized) throws ArchiveException.ReadException;

	short readShort(Settings2.Sized sized) throws ArchiveException.ReadException;

	int readInt(Settings2.Sized sized) throws ArchiveException.ReadException;

	float readFloat(Settings2.Sized sized) throws ArchiveException.ReadException;

	float readFloatValue(Settings2.Sized sized) throws ArchiveException.ReadException;

	int[] readIntArray(Settings2.Sized sized) throws ArchiveException.ReadException;

	double readDouble(Settings2.Sized sized) throws ArchiveException.ReadException;

	float[] readFloatArray(Settings2.Sized sized) throws ArchiveException.ReadException;

	short[] readShortArray(Settings2.Sized sized) throws ArchiveException.ReadException;

	long readLongValue(Settings2.Sized sized) throws ArchiveException.ReadException;

    long readLongOrZero(Settings2.Sized sized) throws ArchiveException.ReadException;

	long[] readLongArray(Settings2.Sized sized) throws ArchiveException.ReadException;

	String readTrimmedString(Settings2.Sized sized) throws ArchiveException.ReadException;

	String[] readStringList(Settings2.Sized sized) throws ArchiveException.ReadException;

	String readStringValue(Settings2.Sized sized) throws ArchiveException.ReadException;

    String readRawString(Settings2.Sized sized) throws ArchiveException.ReadException;

    String readWideString(Settings2.Sized sized) throws ArchiveException.ReadException;

    String[] readStringArray(Settings2.Sized sized) throws ArchiveException.ReadException;

	boolean readFlag(Settings2.Sized sized) throws ArchiveException.ReadException;

	/**
	 * enumClass selects the enum type that is returned.
	 */
	Enum readEnum(Settings2.Sized sized, Class enumClass) throws ArchiveException.ReadException;

	Enum[] readEnumArray(Settings2.Sized sized, Class enumClass) throws ArchiveException.ReadException;

	String readStringAlt(Settings2.Sized sized) throws ArchiveException.ReadException;

}
