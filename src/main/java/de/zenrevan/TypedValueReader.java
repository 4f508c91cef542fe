package de.zenrevan;

/**
 * Each read takes a PacketBuffer.Sink and throws ReadException on failure.
 */
public interface TypedValueReader extends RecordFormat
{
	/**
	 * A boxed Boolean, unlike readFlag.
	 */
	default Boolean readBoolean(PacketBuffer.Sink sized) throws ArchiveException.ReadException {
		return readBoxedBoolean(sized);
	}

	Boolean readBoxedBoolean(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	byte readByte(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	short readShort(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	int readInt(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	default float readFloat(PacketBuffer.Sink sized) throws ArchiveException.ReadException {
		return readFloatOrNaN(sized);
	}

	float readFloatOrNaN(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	float readFloatValue(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	int[] readIntArray(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	double readDouble(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	float[] readFloatArray(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	short[] readShortArray(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	long readLongValue(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	default long readLong(PacketBuffer.Sink sized) throws ArchiveException.ReadException {
		return readLongValue(sized);
	}

    long readLongOrZero(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	long[] readLongArray(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	String readTrimmedString(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	String[] readStringList(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	String readStringValue(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

    String readRawString(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

    String readWideString(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

    String[] readStringArray(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	boolean readFlag(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	/**
	 * enumClass selects the enum type that is returned.
	 */
	<E extends Enum<E>> E readEnum(PacketBuffer.Sink sized, Class<E> enumClass) throws ArchiveException.ReadException;

	<E extends Enum<E>> E[] readEnumArray(PacketBuffer.Sink sized, Class<E> enumClass) throws ArchiveException.ReadException;

	String readStringAlt(PacketBuffer.Sink sized) throws ArchiveException.ReadException;

	/**
	 * Android SDK level of the device that wrote the data being read (from the file's root
	 * record); 0 when unknown, as for the empty reader.
	 */
	default int getSdkVersion() {
		return 0;
	}

}
