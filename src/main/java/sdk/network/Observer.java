/*
 * Declares an empty interface with no methods to implement.
 */
package sdk.network;

public abstract interface Observer
{
}
