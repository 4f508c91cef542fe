/*
 * TypedValueReader that never reads its Sink and returns fixed defaults: null for strings, arrays,
 * boxed values and enum arrays, zero for numbers, and false for flags. readEnum is the exception
 * and returns the first constant of the given enum class. SystemDisabledEvent builds its EMPTY
 * instance from Settings2.helper passed as one of these readers.
 */
package de.zenrevan;

import de.zenrevan.PacketBuffer.Sink;

public final class NullDataReader implements TypedValueReader
{

	public NullDataReader()
	{
		super();

	}

	@Override
	public Boolean readBoxedBoolean(Sink s)
	{
		return null;
	}

	@Override
	public byte readByte(Sink s)
	{
		return (byte) 0;
	}

	@Override
	public short readShort(Sink s)
	{
		return (short) 0;
	}

	@Override
	public int readInt(Sink s)
	{
		return 0;
	}

	@Override
	public long readLongOrZero(Sink s)
	{
		return 0L;
	}

	@Override
	public double readDouble(Sink s)
	{
		return 0.0D;
	}

	@Override
	public long readLongValue(Sink s)
	{
		return 0L;
	}

	@Override
	public float readFloatOrNaN(Sink s)
	{
		// Despite its name, this returns 0.0F, not NaN.
		return 0.0F;
	}

	@Override
	public float readFloatValue(Sink s)
	{
		return 0.0F;
	}

	@Override
	public String readTrimmedString(Sink s)
	{
		return null;
	}

	@Override
	public String readRawString(Sink s)
	{
		return null;
	}

	@Override
	public String readWideString(Sink s)
	{
		return null;
	}

	@Override
	public String[] readStringList(Sink s)
	{
		return null;
	}

	@Override
	public String readStringValue(Sink s)
	{
		return null;
	}

	@Override
	public String readStringAlt(Sink s)
	{
		return null;
	}

	@Override
	public Enum readEnum(Sink s, Class c)
	{
		// The class must be an enum with at least one constant. For any other class
		// getEnumConstants returns null and this throws, and an enum with no constants throws on
		// index 0.
		return ((Enum[]) c.getEnumConstants())[0];

	}

	@Override
	public Enum[] readEnumArray(Sink s, Class c)
	{
		return null;
	}

	@Override
	public float[] readFloatArray(Sink s)
	{
		return null;
	}

	@Override
	public boolean readFlag(Sink s)
	{
		return false;
	}

	@Override
	public int[] readIntArray(Sink s)
	{
		return null;
	}

	@Override
	public long[] readLongArray(Sink s)
	{
		return null;
	}

	@Override
	public short[] readShortArray(Sink s)
	{
		return null;
	}

	@Override
	public String[] readStringArray(Sink s)
	{
		return null;
	}

	@Override
	public void clear()
	{

	}

	@Override
	public int getLength()
	{
		// The reported length is fixed at 65, whatever the Sink holds.
		return 65;
	}
}
