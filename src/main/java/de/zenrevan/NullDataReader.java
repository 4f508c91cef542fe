package de.zenrevan;

import de.zenrevan.Settings2.Sized;

/**
 * Every read returns null, zero or false whatever the key, so objects built from it hold empty
 * defaults.
 */
public final class NullDataReader implements TypedValueReader
{

	public NullDataReader()
	{
		super();

	}

	@Override
	public Boolean readBoolean(Sized s)
	{
		return null;
	}

	@Override
	public byte readByte(Sized s)
	{
		return (byte) 0;
	}

	@Override
	public short readShort(Sized s)
	{
		return (short) 0;
	}

	@Override
	public int readInt(Sized s)
	{
		return 0;
	}

	@Override
	public long readLongOrZero(Sized s)
	{
		return 0L;
	}

	@Override
	public double readDouble(Sized s)
	{
		return 0.0D;
	}

	@Override
	public long readLong(Sized s)
	{
		return 0L;
	}

	@Override
	public float readFloat(Sized s)
	{
		return 0.0F;
	}

	@Override
	public float readFloatOrZero(Sized s)
	{
		return 0.0F;
	}

	@Override
	public String readTrimmedString(Sized s)
	{
		return null;
	}

	@Override
	public String readRawString(Sized s)
	{
		return null;
	}

	@Override
	public String readWideString(Sized s)
	{
		return null;
	}

	@Override
	public String[] readStringList(Sized s)
	{
		return null;
	}

	@Override
	public String readStringValue(Sized s)
	{
		return null;
	}

	@Override
	public String readStringAlt(Sized s)
	{
		return null;
	}

	@Override
	public Enum readEnum(Sized s, Class c)
	{
		// Enums read as their first constant. An enum with no constants throws
		// ArrayIndexOutOfBoundsException, and a non-enum class throws NullPointerException.
		return ((Enum[]) c.getEnumConstants())[0];

	}

	@Override
	public Enum[] readEnumArray(Sized s, Class c)
	{
		return null;
	}

	@Override
	public float[] readFloatArray(Sized s)
	{
		return null;
	}

	@Override
	public boolean readFlag(Sized s)
	{
		return false;
	}

	@Override
	public int[] readIntArray(Sized s)
	{
		return null;
	}

	@Override
	public long[] readLongArray(Sized s)
	{
		return null;
	}

	@Override
	public short[] readShortArray(Sized s)
	{
		return null;
	}

	@Override
	public String[] readStringArray(Sized s)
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
		return 65;
	}
}
