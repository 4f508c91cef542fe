/*
 * init is an empty static method, so calling it has no effect.
 */
package de.zenrevan;

public abstract class Startup
{

	public static void init()
	{
	}
}
