/*
 * Serialises a tree of expression nodes to a flat big-endian binary file and reads it back field
 * by field. A writer comes from create, which writes the header, format version, root tree and
 * account flag, or from append, which adds to an existing file. A reader comes from the File
 * constructor, which parses the same header and root; callers then pull further values with the
 * typed read methods. Every read and write advances the shared position counter, which together
 * with length bounds reads and array counts. writeObject and readNode walk child lists recursively
 * in the same order, so their layouts must change together.
 */
package de.zenrevan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads and writes records in the binary file format.
 */
public final class BinaryStore implements TypedValueReader, ValueWriter {
	/**
	 * Set true in the static initializer, so every check guarded by this flag is skipped at run
	 * time.
	 */
	private static final boolean $assertionsDisabled;
	public final File file;
	public int version;
	public final TimeSource root;
	/**
	 * Bytes read or written so far; each primitive method adds its size, e.g. 4 for an int, or 2
	 * plus 2 per char for writeTag.
	 */
	public long position;
	/**
	 * Readable byte count: the zip entry size, the length of the buffered entry, or the file
	 * length; -1 for writers, which keeps hasRemaining false.
	 */
	public final long length;
	/**
	 * Thread allowed to write when assertions run; set by writeObject, create and append, and
	 * cleared when each writeObject call ends.
	 */
	public Thread writerThread;
	/**
	 * Constant tables per enum class, filled lazily by readEnum and writeEnum so getEnumConstants
	 * runs once per class.
	 */
	public final Map enumCache;
	/**
	 * Archive stream behind input when the file is a zip, kept so clear can close it as well.
	 */
	public ZipInputStream zip;
	public DataInputStream input;
	public DataOutputStream output;

	/**
	 * Leaves every stream and the cache null and length at -1, so hasRemaining is false.
	 */
	public BinaryStore() {
		file = null;
		length = -1L;
		root = null;
		enumCache = null;
		version = 0;
	}

	@Override
	public void writeEnumWithDefault(PacketBuffer.Sink field, Enum array[], Enum def) throws ArchiveException.WriteException {
		// A null array is written as count 0, the same as an empty one.
		if (array == null) {
			writeInt(field, 0);
			return;
		}
		// Each element goes through writeEnum, so it takes one or two bytes, and a null element
		// becomes the -1 marker.
		writeInt(field, array.length);
		Enum values[] = (Enum[]) array;
		int i = 0;
		do {
			if (i >= values.length) {
				return;
			}
			Enum element = values[i];
			writeEnum(field, element);
			++i;
		} while (true);
	}

	@Override
	public Enum readEnum(PacketBuffer.Sink field, Class type) throws ArchiveException.ReadException {
		// Shares the per-class table with writeEnum, so both sides map ordinals to the same
		// constants.
		Enum array[] = (Enum[]) enumCache.get(type);
		if (array == null) {
			array = (Enum[]) type.getEnumConstants();
			enumCache.put(type, array);
		}
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && array.length >= 1000) {
			throw new AssertionError();
		}
		// A first byte of -1 is the null marker from writeEnum; for large enums this byte is the
		// high byte, which stays 0 to 3 for ordinals under 1000, so it never collides.
		int i = readByte(field);
		if (i == -1) {
			return null;
		}
		// Example: ordinal 300 arrives as 0x01 0x2C; the first byte gives 1, shifted to 256, OR 44
		// gives 300.
		if (array.length >= 100) {
			// two-byte ordinal, the low byte is unsigned
			i <<= 8;
			i = i | (this.readByte(field) & 0xFF);
		}
		if (assertionsEnabled && i < 0) {
			throw new AssertionError();
		}
		// Any ordinal outside the constant table fails with a ReadException rather than an index
		// error.
		if (i >= 0 && i < array.length) {
			Enum enum1 = array[i];
			return enum1;
		}
		throw new ArchiveException.ReadException(null, field);
	}

	@Override
	public Enum[] readEnumArray(PacketBuffer.Sink field, Class type) throws ArchiveException.ReadException {
		int i = readInt(field);
		// Unlike the other array readers, a count of 0 gives an empty array, not null; checkCount
		// allows one byte per element.
		checkCount(field, i, 1);
		// Array.newInstance builds an array of the runtime enum type, so callers can cast the
		// result to that type.
		Enum values[] = (Enum[]) Array.newInstance(type, i);
		for (int j = 0; j < i; j++)
			values[j] = readEnum(field, type);

		return values;
	}

	@Override
	public float readFloatValue(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && input == null) {
			throw new AssertionError();
		}
		if (assertionsEnabled && !hasRemaining()) {
			throw new AssertionError();
		}
		try {
			// position moves before the read, so a failed read still counts its bytes; the failure
			// is rethrown as ReadException tagged with the field.
			position += 4L;
			return input.readFloat();
		} catch (Throwable e) {
			throw new ArchiveException.ReadException(e, field);
		}
	}

	@Override
	public float readFloatOrNaN(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		float value = readFloatValue(field);
		// The test is strict, so 0.0001, 0 and NaN all come back as NaN, while 0.0002 is returned
		// unchanged.
		if (Math.abs(value) > 0.0001F) {
			return value;
		}
		// values close to zero are returned as NaN
		return Float.NaN;
	}

	@Override
	public void writeFloat(PacketBuffer.Sink field, float value) throws ArchiveException.WriteException {
		boolean assertionsEnabled = !$assertionsDisabled;
		// With assertions on, only the thread stored in writerThread may write.
		if (assertionsEnabled && Thread.currentThread() != writerThread) {
			throw new AssertionError();
		}
		if (assertionsEnabled && output == null) {
			throw new AssertionError();
		}
		try {
			output.writeFloat(value);
			position += 4L;
			return;
		} catch (Throwable e) {
			throw new ArchiveException.WriteException(e, field);
		}
	}

	@Override
	public Boolean readBoxedBoolean(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && input == null) {
			throw new AssertionError();
		}
		if (assertionsEnabled && !hasRemaining()) {
			throw new AssertionError();
		}
		try {
			position++;
			byte b = input.readByte();
			// -1 is the null marker from writeBoxedBoolean; 1 is true and any other byte false.
			if (b == -1) {
				return null;
			}
			return (b == 1);
		} catch (Throwable e) {
			throw new ArchiveException.ReadException(e, field);
		}
	}

	@Override
	public void writeBoxedBoolean(PacketBuffer.Sink field, Boolean value) throws ArchiveException.WriteException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && Thread.currentThread() != writerThread) {
			throw new AssertionError();
		}
		if (assertionsEnabled && output == null) {
			throw new AssertionError();
		}
		try {
			if (value == null) {
				output.writeByte(-1);
			} else {
				output.writeByte(value.booleanValue() ? 1 : 0);
			}
			position++;
			return;
		} catch (Throwable e) {
			throw new ArchiveException.WriteException(e, field);
		}
	}

	@Override
	public double readDouble(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && input == null) {
			throw new AssertionError();
		}
		if (assertionsEnabled && !hasRemaining()) {
			throw new AssertionError();
		}
		try {
			position += 8L;
			return input.readDouble();
		} catch (Throwable e) {
			throw new ArchiveException.ReadException(e, field);
		}
	}

	@Override
	public long readLongOrZero(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && input == null) {
			throw new AssertionError();
		}
		if (assertionsEnabled && !hasRemaining()) {
			throw new AssertionError();
		}
		try {
			position += 8L;
			return input.readLong();
		} catch (Throwable e) {
			throw new ArchiveException.ReadException(e, field);
		}
	}

	@Override
	public byte readByte(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && input == null) {
			throw new AssertionError();
		}
		if (assertionsEnabled && !hasRemaining()) {
			throw new AssertionError();
		}
		try {
			position++;
			return input.readByte();
		} catch (Throwable e) {
			throw new ArchiveException.ReadException(e, field);
		}
	}

	@Override
	public void writeDouble(PacketBuffer.Sink field, double value) throws ArchiveException.WriteException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && Thread.currentThread() != writerThread) {
			throw new AssertionError();
		}
		if (assertionsEnabled && output == null) {
			throw new AssertionError();
		}
		try {
			output.writeDouble(value);
			position += 8L;
			return;
		} catch (Throwable e) {
			throw new ArchiveException.WriteException(e, field);
		}
	}

	@Override
	public boolean readFlag(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && input == null) {
			throw new AssertionError();
		}
		if (assertionsEnabled && !hasRemaining()) {
			throw new AssertionError();
		}
		byte b;
		try {
			position++;
			b = input.readByte();
		} catch (Throwable e) {
			throw new ArchiveException.ReadException(e, field);
		}
		// Any byte other than 1, the -1 null marker included, reads as false.
		return b == 1;
	}

	@Override
	public void writeFloatArray(PacketBuffer.Sink field, float array[]) throws ArchiveException.WriteException {
		// A null array is written as count 0, so it reads back as null.
		if (array == null) {
			writeInt(field, 0);
			return;
		}
		writeInt(field, array.length);
		float values[] = array;
		int i = 0;
		do {
			if (i >= values.length) {
				return;
			}
			float f = values[i];
			writeFloat(field, f);
			++i;
		} while (true);
	}

	@Override
	public float[] readFloatArray(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		int i = readInt(field);
		// Count 0 maps back to null, so an empty array written by writeFloatArray also reads as
		// null.
		if (i == 0) {
			return null;
		}
		// At 4 bytes per float, a count beyond what remains fails before the array is allocated.
		checkCount(field, i, 4);
		float values[] = new float[i];
		for (int j = 0; j < i; j++)
			values[j] = readFloatValue(field);

		return values;
	}

	@Override
	public void writeString(PacketBuffer.Sink field, String s) throws ArchiveException.WriteException {
		// Goes through writeText, one byte per char, so readRawString is the matching reader.
		writeText(field, s);
	}

	@Override
	public void writeTag(PacketBuffer.Sink field, String s) throws ArchiveException.WriteException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && Thread.currentThread() != writerThread) {
			throw new AssertionError();
		}
		if (assertionsEnabled && output == null) {
			throw new AssertionError();
		}
		if (assertionsEnabled && field.size() <= 0) {
			throw new AssertionError();
		}
		if (assertionsEnabled && field.size() >= 32767) {
			throw new AssertionError();
		}
		int i;
		String s1;
		int charLen;
		try {
			// Null is written as length -1 with no body; longer strings are cut to field.size()
			// chars, e.g. a 50-char string in a field of size 32 keeps 32.
			i = s == null ? -1 : s.length();
			s1 = s;
			if (i > field.size()) {
				i = field.size();
				s1 = s1.substring(0, i);
			}
			output.writeShort(i);
			position += 2L;
			if (i > 0) {
				// writeChars emits two bytes per char, so position grows by twice the length;
				// readStringAlt reads this layout.
				output.writeChars(s1);
				position += charLen = i * 2;
			}
			return;
		} catch (Throwable e) {
			throw new ArchiveException.WriteException(e, field);
		}
	}

	@Override
	public void writeKey(PacketBuffer.Sink field, String s) throws ArchiveException.WriteException {
		writeText(field, s);
	}

	@Override
	public void writeInt(PacketBuffer.Sink field, int value) throws ArchiveException.WriteException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && Thread.currentThread() != writerThread) {
			throw new AssertionError();
		}
		if (assertionsEnabled && output == null) {
			throw new AssertionError();
		}
		try {
			output.writeInt(value);
			position += 4L;
			return;
		} catch (Throwable e) {
			throw new ArchiveException.WriteException(e, field);
		}
	}

	@Override
	public void writeBoolean(PacketBuffer.Sink field, boolean value) throws ArchiveException.WriteException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && Thread.currentThread() != writerThread) {
			throw new AssertionError();
		}
		if (assertionsEnabled && output == null) {
			throw new AssertionError();
		}
		try {
			output.writeByte(value ? 1 : 0);
			position++;
			return;
		} catch (Throwable e) {
			throw new ArchiveException.WriteException(e, field);
		}
	}

	@Override
	public void writeLong(PacketBuffer.Sink field, long value) throws ArchiveException.WriteException {
		// Longs share writeTimestamp's 8-byte layout.
		writeTimestamp(field, value);
	}

	@Override
	public long[] readLongArray(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		int i = readInt(field);
		if (i == 0) {
			return null;
		}
		// Each long needs 8 bytes of remaining data.
		checkCount(field, i, 8);
		long values[] = new long[i];
		for (int j = 0; j < i; j++)
			values[j] = readLongOrZero(field);

		return values;
	}

	@Override
	public void writeTimestamp(PacketBuffer.Sink field, long value) throws ArchiveException.WriteException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && Thread.currentThread() != writerThread) {
			throw new AssertionError();
		}
		if (assertionsEnabled && output == null) {
			throw new AssertionError();
		}
		try {
			output.writeLong(value);
			position += 8L;
			return;
		} catch (Throwable e) {
			throw new ArchiveException.WriteException(e, field);
		}
	}

	@Override
	public short readShort(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && input == null) {
			throw new AssertionError();
		}
		if (assertionsEnabled && !hasRemaining()) {
			throw new AssertionError();
		}
		try {
			position += 2L;
			return input.readShort();
		} catch (Throwable e) {
			throw new ArchiveException.ReadException(e, field);
		}
	}

	@Override
	public void writeStringArray(PacketBuffer.Sink field, String array[]) throws ArchiveException.WriteException {
		// A null array is written as count 0, so it reads back as null.
		if (array == null) {
			writeInt(field, 0);
			return;
		}
		writeInt(field, array.length);
		String values[] = array;
		int i = 0;
		do {
			if (i >= values.length) {
				return;
			}
			String s = values[i];
			// Elements use writeTag's two-byte chars, matching readStringArray, which reads them
			// with readStringAlt.
			writeTag(field, s);
			++i;
		} while (true);
	}

	@Override
	public void writeIntArray(PacketBuffer.Sink field, int array[]) throws ArchiveException.WriteException {
		if (array == null) {
			writeInt(field, 0);
			return;
		}
		writeInt(field, array.length);
		int values[] = array;
		int i = 0;
		do {
			if (i >= values.length) {
				return;
			}
			int j = values[i];
			writeInt(field, j);
			++i;
		} while (true);
	}

	@Override
	public void writeLongArray(PacketBuffer.Sink field, long array[]) throws ArchiveException.WriteException {
		if (array == null) {
			writeInt(field, 0);
			return;
		}
		writeInt(field, array.length);
		for (long value : array) {
			// Each element takes 8 bytes through writeTimestamp.
			writeTimestamp(field, value);
		}
	}

	@Override
	public String[] readStringArray(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		int i = readInt(field);
		if (i == 0) {
			return null;
		}
		// Two bytes is the smallest element, a bare length prefix, so this bounds the count only
		// loosely.
		checkCount(field, i, 2);
		String values[] = new String[i];
		for (int j = 0; j < i; j++)
			values[j] = readStringAlt(field);

		return values;
	}

	@Override
	public String readStringAlt(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && input == null) {
			throw new AssertionError();
		}
		if (assertionsEnabled && !hasRemaining()) {
			throw new AssertionError();
		}
		if (assertionsEnabled && field.size() <= 0) {
			throw new AssertionError();
		}
		if (assertionsEnabled && field.size() >= 32767) {
			throw new AssertionError();
		}
		try {
			short i = input.readShort();
			position += 2L;
			// Any negative length means null and 0 the empty string; a length above field.size()
			// is rejected as corrupt before any chars are read.
			if (i < 0) {
				return null;
			}
			if (i == 0) {
				return "";
			}
			if (i > field.size()) {
				Throwable throwable = null;
				throw new ArchiveException.ReadException(throwable, field);
			}
			StringBuilder stringbuilder = null;
			stringbuilder = new StringBuilder(i);
			short j = 0;
			do {
				if (j >= i) {
					return stringbuilder.toString();
				}
				char c = input.readChar();
				stringbuilder.append(c);
				// Two bytes are counted per char read.
				position += 2L;
				++j;
			} while (true);
		} catch (Throwable e2) {
			throw new ArchiveException.ReadException(e2, field);
		}
	}

	@Override
	public String readTrimmedString(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		// Same layout as readRawString: one byte per char.
		return readRawString(field);
	}

	@Override
	public void writeShort(PacketBuffer.Sink field, short value) throws ArchiveException.WriteException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && Thread.currentThread() != writerThread) {
			throw new AssertionError();
		}
		if (assertionsEnabled && output == null) {
			throw new AssertionError();
		}
		try {
			output.writeShort(value);
			position += 2L;
			return;
		} catch (Throwable e) {
			throw new ArchiveException.WriteException(e, field);
		}
	}

	@Override
	public void writeEnum(PacketBuffer.Sink field, Enum value) throws ArchiveException.WriteException {
		if (value == null) {
			// -1 is the null marker that readEnum checks first.
			writeByte(field, (byte) -1);
			return;
		}
		Enum array[] = (Enum[]) enumCache.get(value.getDeclaringClass());
		if (array == null) {
			array = (Enum[]) value.getDeclaringClass().getEnumConstants();
			enumCache.put(value.getDeclaringClass(), array);
		}
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && array.length >= 1000) {
			throw new AssertionError();
		}
		// small enums take one byte, larger ones two
		int i = value.ordinal();
		// With 100 or more constants a short is written, so ordinal 300 becomes the bytes 0x01
		// 0x2C.
		if (array.length < 100) {
			writeByte(field, (byte) i);
		} else {
			writeShort(field, (short) i);
		}
	}

	@Override
	public String[] readStringList(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		return readStringArray(field);
	}

	@Override
	public int[] readIntArray(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		int i = readInt(field);
		if (i == 0) {
			return null;
		}
		checkCount(field, i, 4);
		int values[] = new int[i];
		// Each int needs 4 bytes of remaining data.
		for (int j = 0; j < i; j++)
			values[j] = readInt(field);

		return values;
	}

	@Override
	public void writeStrings(PacketBuffer.Sink field, String array[]) throws ArchiveException.WriteException {
		writeStringArray(field, array);
	}

	@Override
	public String readWideString(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		return readRawString(field);
	}

	@Override
	public String readStringValue(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		return readRawString(field);
	}

	@Override
	public void writeByte(PacketBuffer.Sink field, byte value) throws ArchiveException.WriteException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && Thread.currentThread() != writerThread) {
			throw new AssertionError();
		}
		if (assertionsEnabled && output == null) {
			throw new AssertionError();
		}
		try {
			output.writeByte(value);
			position++;
			return;
		} catch (Throwable e) {
			throw new ArchiveException.WriteException(e, field);
		}
	}

	@Override
	public short[] readShortArray(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		int i = readInt(field);
		if (i == 0) {
			return null;
		}
		// Each short needs 2 bytes of remaining data.
		checkCount(field, i, 2);
		short values[] = new short[i];
		for (int j = 0; j < i; j++)
			values[j] = readShort(field);

		return values;
	}

	@Override
	public int readInt(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && input == null) {
			throw new AssertionError();
		}
		if (assertionsEnabled && !hasRemaining()) {
			throw new AssertionError();
		}
		try {
			position += 4L;
			return input.readInt();
		} catch (Throwable e) {
			throw new ArchiveException.ReadException(e, field);
		}
	}

	@Override
	public void writeObject(BaseExpression child) throws ArchiveException.IoError {
		if (child == null) {
			return;
		}
		// Locks the store and claims writerThread for the whole subtree; the reentrant lock lets
		// the recursive calls for children enter.
		synchronized (this) {
			writerThread = Thread.currentThread();
			try {
				// Record layout: key text, the node's own fields from child.write, then, for nodes
				// with children, a count and each child in list order; readNode consumes the same
				// order.
				writeText(RecordFormat.RecordField.DATA, child.getText());
				child.write(this);
				int childCount;
				if (child.hasChildren()) {
					List children = childrenOf(child);
					// childrenOf gives null for a missing list or one holding only nulls; a count
					// of 0 is still written so the reader finds one.
					if (children == null) {
						writeInt(RecordFormat.RecordField.EVENTS, 0);
					} else {
						childCount = children.size();
						writeInt(RecordFormat.RecordField.EVENTS, childCount);
						for (Iterator event = children.iterator(); event.hasNext(); ) {
							BaseExpression ev = (BaseExpression) event.next();
							// Each nested call clears writerThread in its finally, so this call
							// writes nothing more after the loop.
							writeObject(ev);
						}
					}
				}
			} catch (ArchiveException err) {
				// Errors are rewrapped with the node's rendered form so the failing node can be
				// identified.
				throw new ArchiveException.IoError(err, child.render());
			} finally {
				// Cleared on every exit, which is why create claims the thread again after writing
				// the root.
				writerThread = null;
			}
		}
	}

	public BaseExpression readNode() throws ArchiveException.NodeException, ArchiveException.NodeReadException {
		String text;
		try {
			// Any failure reading the key, end of data included, becomes NodeReadException.
			text = readRawString(RecordFormat.RecordField.DATA);
		} catch (Throwable e) {
			throw new ArchiveException.NodeReadException(e);
		}
		// The key selects a registered prototype; an unknown key fails with NodeException naming
		// it.
		BaseExpression mold = MetricRegistry.getInstance().findByKey(text);
		if (mold == null) {
			throw new ArchiveException.NodeException(null, text);
		}
		try {
			// The prototype's reduce builds the node by reading its fields from this store.
			final BaseExpression node = mold.reduce(this);
			if (node.hasChildren()) {
				// The count is read only for nodes that report children, as writeObject writes it.
				int len = readInt(RecordFormat.RecordField.EVENTS);
				List children = node.getChildren();
				for (int i = 0; i < len; i++) {
					BaseExpression event = readNode();
					if (event != null) {
						children.add(event);
					}
				}
			}
			return node;
		} catch (Throwable e) {
			// Any error while building the node or its subtree is wrapped together with the key
			// text.
			ArchiveException.NodeException err = new ArchiveException.NodeException(e, text);
			throw err;
		}
	}

	@Override
	public int getLength() {
		// Returns the header version: read from the file, 65 for the two-argument constructor, 0
		// for the no-argument one.
		return version;
	}

	@Override
	public long readLongValue(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		return readLongOrZero(field);
	}

	static {
		$assertionsDisabled = true;
	}

	public TypedValueReader tryOpen(File hintFile) {
		try {
			BinaryStore source = new BinaryStore(hintFile);
			// Returns the reader only if data remains after the header and root were consumed;
			// otherwise its streams are closed, and any failure gives null.
			if (source.hasRemaining()) {
				return source;
			}
			source.clear();
		} catch (Throwable t) {
		}
		return null;
	}

	public final List childrenOf(BaseExpression base) {
		List children = base.getChildren();
		if (children == null) {
			return null;
		}
		// Walks backwards so removing an index does not shift entries still to be checked; this
		// edits the list that getChildren returns.
		for (int i = children.size() - 1; i >= 0; i--) {
			if (children.get(i) == null) {
				children.remove(i);
			}
		}
		// A list left empty after pruning is reported as null, the same as no list.
		if (children.isEmpty()) {
			return null;
		}
		return children;
	}

	public boolean hasRemaining() {
		// False before opening, after clear, and for writers, whose length is -1.
		return (input != null) && (length > position);
	}

	private void checkCount(PacketBuffer.Sink field, int count, int elementSize) throws ArchiveException.ReadException {
		// Rejects negative counts and counts whose minimum size exceeds what remains; the long
		// multiply avoids int overflow, e.g. 600,000,000 ints need 2,400,000,000 bytes.
		if (count < 0 || (long) count * elementSize > length - position) {
			throw new ArchiveException.ReadException(null, field);
		}
	}

	public String getFormatId() {
		// Written after the header by create and compared by the File constructor.
		return "binary";
	}

	/**
	 * The SDK level stored in the file's root record; 0 before the root was read.
	 */
	@Override
	public int getSdkVersion() {
		return root != null ? root.getSdkVersion() : 0;
	}

	/**
	 * Opens for reading. The header must be "GARROTEC" followed by the id "binary", then the version,
	 * the root node and an optional account record that is read and dropped. On any mismatch or
	 * failure the streams are closed and root stays null.
	 */
	public BinaryStore(File hintFile) {
		if (!$assertionsDisabled && hintFile == null) {
			throw new AssertionError();
		}
		file = hintFile;
		enumCache = new HashMap();
		long l = -1L;
		// a zip archive holds the data in its first entry, any other file is read as it is
		try {
			try {
				// When no entry is found, or opening it throws, control falls through to the
				// plain-file path below.
				zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(hintFile)));
				ZipEntry zipentry = zip.getNextEntry();
				if (zipentry == null) {
					FileTools.closeQuietly(zip);
					zip = null;
				} else {
					l = zipentry.getSize();
					// A known entry size lets input read straight from the archive; -1 forces
					// buffering the whole entry to learn its length.
					if (l != (-1L)) {
						input = new DataInputStream(zip);
					} else {
						GrowableBytes gbytes = FileTools.readStreamFully(zip, hintFile.getName());
						input = new DataInputStream(new ByteArrayInputStream(gbytes.getBytes(), 0, gbytes.getLength()));
						l = gbytes.getLength();
						FileTools.closeQuietly(zip);
					}
				}
			} catch (Throwable e) {
				FileTools.closeQuietly(zip);
			}
			// Plain files are read unchanged, limited by their on-disk length.
			if (input == null) {
				l = hintFile.length();
				input = new DataInputStream(new BufferedInputStream(new FileInputStream(hintFile), 10000));
			}
		} catch (Throwable e) {
			// A failure here leaves no streams, so every later read fails and root ends null.
			clear();
		}
		// Assigned once because length is final; it stays -1 when nothing could be opened.
		length = l;
		TimeSource node = null;
		try {
			if ("GARROTEC".equals(readRawString(RecordFormat.RecordField.HEADER)) && getFormatId().equals(readRawString(RecordFormat.RecordField.ID))) {
				version = readInt(RecordFormat.RecordField.VERSION);
				// The root must be a TimeSource; any other node type fails the cast and closes the
				// store.
				node = (TimeSource) readNode();
				if (readFlag(RecordFormat.RecordField.HAS_ACNT)) {
					AccountRecord account = (AccountRecord) readNode();
				}
			} else {
				clear();
			}
		} catch (Throwable e) {
			clear();
		} finally {
			// Assigned in finally so the final field is set on every path; a failure after the
			// root was read keeps the root but closes the streams.
			root = node;
		}
	}

	public BinaryStore(File hintFile, TimeSource alt) {
		file = hintFile;
		length = -1L;
		root = alt;
		enumCache = new HashMap();
		// 65 matches the version create writes into the header.
		version = 65;
	}

	@Override
	public void writeText(PacketBuffer.Sink field, String s) throws ArchiveException.WriteException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && Thread.currentThread() != writerThread) {
			throw new AssertionError();
		}
		if (assertionsEnabled && output == null) {
			throw new AssertionError();
		}
		if (assertionsEnabled && field.size() <= 0) {
			throw new AssertionError();
		}
		if (assertionsEnabled && field.size() >= 32767) {
			throw new AssertionError();
		}
		try {
			// Same length rules as writeTag, but writeBytes keeps only the low byte of each char,
			// so position grows by one per char; readRawString reads this layout.
			int i = s == null ? -1 : s.length();
			String s1 = s;
			if (i > field.size()) {
				i = field.size();
				s1 = s1.substring(0, i);
			}
			output.writeShort(i);
			position += 2L;
			if (i > 0) {
				output.writeBytes(s1);
				position += i;
			}
			return;
		} catch (Throwable e) {
			throw new ArchiveException.WriteException(e, field);
		}
	}

	@Override
	public String readRawString(PacketBuffer.Sink field) throws ArchiveException.ReadException {
		boolean assertionsEnabled = !$assertionsDisabled;
		if (assertionsEnabled && input == null) {
			throw new AssertionError();
		}
		if (assertionsEnabled && !hasRemaining()) {
			throw new AssertionError();
		}
		if (assertionsEnabled && field.size() <= 0) {
			throw new AssertionError();
		}
		if (assertionsEnabled && field.size() >= 32767) {
			throw new AssertionError();
		}
		try {
			// Mirrors writeText: a signed short length, -1 for null, 0 for empty, then one byte
			// per char.
			short i = this.input.readShort();
			position += 2L;
			if (i < 0) {
				return null;
			}
			if (i == 0) {
				return "";
			}
			if (i > field.size()) {
				Throwable throwable = null;
				throw new ArchiveException.ReadException(throwable, field);
			}
			StringBuilder stringbuilder = null;
			stringbuilder = new StringBuilder(i);
			short j = 0;
			do {
				if (j >= i) {
					return stringbuilder.toString();
				}
				char c = (char) input.readByte();
				stringbuilder.append(c);
				position++;
				++j;
			} while (true);
		} catch (Throwable e2) {
			throw new ArchiveException.ReadException(e2, field);
		}
	}

	@Override
	public void writeShortArray(PacketBuffer.Sink field, short s[]) throws ArchiveException.WriteException {
		// A null array is written as count 0, so it reads back as null.
		if (s == null) {
			writeInt(field, 0);
			return;
		}
		writeInt(field, s.length);
		short values[] = s;
		int i = 0;
		do {
			if (i >= values.length) {
				return;
			}
			short s1 = values[i];
			writeShort(field, s1);
			++i;
		} while (true);
	}

	@Override
	public void clear() {
		// Returns without locking when nothing is open; otherwise all three streams are closed and
		// dropped together under the lock.
		if (output == null && input == null) {
			return;
		}
		synchronized (this) {
			FileTools.closeQuietly(output);
			FileTools.closeQuietly(input);
			FileTools.closeQuietly(zip);
			output = null;
			input = null;
			zip = null;
		}
	}

	public static ValueWriter create(File file, TimeSource root) throws ArchiveException.OpenException, ArchiveException.IoError, ArchiveException.WriteException {
		try {
			final BinaryStore result = new BinaryStore(file, root);
			result.output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file), 10000));
			boolean written = false;
			try {
				result.writerThread = Thread.currentThread();
				result.writeText(RecordFormat.RecordField.HEADER, "GARROTEC");
				result.writeText(RecordFormat.RecordField.ID, result.getFormatId());
				// The version written here matches the version field set by the two-argument
				// constructor.
				result.writeInt(RecordFormat.RecordField.VERSION, 65);
				result.writeObject(root);
				// writeObject clears writerThread when it returns, so it is claimed again before
				// the trailing flag.
				result.writerThread = Thread.currentThread();
				// false tells readers that no account record follows the root.
				result.writeBoolean(RecordFormat.RecordField.HAS_ACNT, false);
				result.output.flush();
				written = true;
			} finally {
				// On any failure the streams of the partly written file are closed before the
				// exception propagates.
				if (!written) {
					result.clear();
				}
			}
			return result;
		} catch (IOException err) {
			// Errors opening or flushing the file are reported as OpenException with the format
			// id.
			throw new ArchiveException.OpenException(err, "binary");
		}
	}

	public static ValueWriter append(File file) throws ArchiveException.OpenException {
		// Missing files are rejected up front so append never creates a file without a header.
		if (!file.exists()) {
			throw new ArchiveException.OpenException(null, file.getName());
		}
		try {
			final BinaryStore result = new BinaryStore(file, null);
			boolean append = true;
			// Opens in append mode and writes no header, so new records follow the existing
			// content.
			result.output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, append), 10000));
			// The calling thread becomes the writer, so later writes must come from that thread.
			result.writerThread = Thread.currentThread();
			return result;
		} catch (IOException err) {
			throw new ArchiveException.OpenException(err, "binary");
		}
	}

}
