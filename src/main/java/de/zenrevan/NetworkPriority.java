package de.zenrevan;

public enum NetworkPriority
{
	NONE,
	PRIMARY,
	SECONDARY,
	UNKNOWN;

	/**
	 * Built from values(), so indices follow declaration order.
	 */
	public static final ImmutableArray LOOKUP = ImmutableArray.of(NetworkPriority.values());

	public static NetworkPriority[] copyValues()
	{
		return new NetworkPriority[]{ NONE, PRIMARY, SECONDARY, UNKNOWN  };
	}

	/**
	 * Any code outside 0..2 gives UNKNOWN.
	 */
	public static NetworkPriority fromCode(int code)
	{
		switch (code)
		{
			case 0:
				return NONE;
			case 1:
				return PRIMARY;
			case 2:
				return SECONDARY;
			default:
				return UNKNOWN;
		}
	}
}
