/*
 * Declares an abstract class with no members, contributing no behavior.
 */
package sdk.network;

public abstract class CollectorBase
{
}
