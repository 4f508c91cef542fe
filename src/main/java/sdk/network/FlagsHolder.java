/*
 * Declares an empty final class holding no fields or methods.
 */
package sdk.network;

public final class FlagsHolder
{
}
