/*
 * Declares an empty abstract class with no fields or methods.
 */
package sdk.network;

public abstract class ConfigBase
{
}
