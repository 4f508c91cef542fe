package de.zenrevan;

/**
 * Untyped holder; toString prints null fields as the text null.
 */
public class Pair
{
	public Object first;
	public Object second;

	public Pair(Object first, Object second)
	{
		this.first=first;
		this.second=second;
	}

	@Override
	public String toString()
	{
		return new StringBuilder(100).append('(').append(first == null?"null":first).append(" | ").append(second == null?"null":second).append(')').toString();
	}
}
