package de.zenrevan;

public enum ResultCode3
{
	SUCCESS(0),
	TIMEOUT(1),
	IO_EXCEPTION(2),
	UNREACHABLE(3),
	UNKNOWN(4);

	public static final ImmutableArray LOOKUP = ImmutableArray.of(ResultCode3.values());

	/**
	 * Stored apart from the ordinal, so reordering the constants keeps each code.
	 */
	public final int code;

	ResultCode3(int code)
	{
		this.code = code;
	}

	public static ResultCode3[] copyValues()
	{
		return new ResultCode3[]{ SUCCESS, TIMEOUT, IO_EXCEPTION, UNREACHABLE, UNKNOWN };
	}
}
