/*
 * Declares an abstract class with no members and no behavior.
 */
package sdk.network;

public abstract class EventSourceBase
{
}
