package de.zenrevan;

/**
 * Writes a record's fields, each under its key, and whole record trees (writeObject).
 */
public interface ValueWriter {

    void writeObject(BaseExpression expression) throws ArchiveException.IoError;

    void clear();

    void writeTag(PacketBuffer.Sink sink, String value) throws ArchiveException.WriteException;

    void writeKey(PacketBuffer.Sink sink, String value) throws ArchiveException.WriteException;

    void writeText(PacketBuffer.Sink sink, String value) throws ArchiveException.WriteException;

    void writeString(PacketBuffer.Sink sink, String value) throws ArchiveException.WriteException;

    void writeByte(PacketBuffer.Sink sink, byte value) throws ArchiveException.WriteException;

    void writeShort(PacketBuffer.Sink sink, short value) throws ArchiveException.WriteException;

    void writeInt(PacketBuffer.Sink sink, int value) throws ArchiveException.WriteException;

    void writeLong(PacketBuffer.Sink sink, long value) throws ArchiveException.WriteException;

    void writeTimestamp(PacketBuffer.Sink sink, long value) throws ArchiveException.WriteException;

    void writeFloat(PacketBuffer.Sink sink, float value) throws ArchiveException.WriteException;

    void writeDouble(PacketBuffer.Sink sink, double value) throws ArchiveException.WriteException;

    void writeBoolean(PacketBuffer.Sink sink, boolean value) throws ArchiveException.WriteException;

    void writeBoxedBoolean(PacketBuffer.Sink sink, Boolean value) throws ArchiveException.WriteException;

    void writeEnum(PacketBuffer.Sink sink, Enum value) throws ArchiveException.WriteException;

    void writeEnumWithDefault(PacketBuffer.Sink sink, Enum[] values, Enum defaultValue) throws ArchiveException.WriteException;

    void writeShortArray(PacketBuffer.Sink sink, short[] value) throws ArchiveException.WriteException;

    void writeIntArray(PacketBuffer.Sink sink, int[] value) throws ArchiveException.WriteException;

    void writeLongArray(PacketBuffer.Sink sink, long[] value) throws ArchiveException.WriteException;

    void writeFloatArray(PacketBuffer.Sink sink, float[] value) throws ArchiveException.WriteException;

    void writeStringArray(PacketBuffer.Sink sink, String[] value) throws ArchiveException.WriteException;

    void writeStrings(PacketBuffer.Sink sink, String[] values) throws ArchiveException.WriteException;
}
