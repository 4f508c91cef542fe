/*
 * Declares an empty final class holding no fields, methods or state.
 */
package sdk.network;

public final class CellInfoHolder
{
}
