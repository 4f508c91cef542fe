/*
 * Four signal categories; all lists them in declaration order.
 */
package de.zenrevan;

public enum SignalKind
{
	CELL_INFO, SIGNAL_STRENGTH, CELL_SIGNAL_STRENGTH, UNKNOWN;

	public static final ImmutableArray all;

	static
	{
		all = ImmutableArray.of(values());
	}

}
