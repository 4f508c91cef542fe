/*
 * Declares an empty final class; it holds no values or methods.
 */
package sdk.network;

public final class DefaultValues
{
}
