/*
 * Transfer directions, each with a fixed int code; all lists them in declaration order.
 */
package de.zenrevan;

public enum TransferDirection
{
	DOWNLOAD(0), UPLOAD(1), UNKNOWN(2);

	public final int code;
	public static final ImmutableArray all;

   static
	{
		all = ImmutableArray.of(values());
	}

	TransferDirection(int val)
	{
		this.code = val;

	}

}
